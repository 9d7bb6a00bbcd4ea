/*
 * Gson-mapped poll with id, slug, a title and its Hebrew variant, an end value, a count of
 * remaining votes, a can_vote flag and a list of TfsPollQuestion entries, all nullable.
 */
package app.tfs.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class TfsPoll(
    @SerializedName("id")
    val id: String?,
    @SerializedName("slug")
    val slug: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("title_hebrew")
    val title_hebrew: String?,
    @SerializedName("ends_at")
    val ends_at: Long?,
    @SerializedName("votes_remaining")
    val votes_remaining: Int?,
    @SerializedName("can_vote")
    val can_vote: Boolean?,
    @SerializedName("questions")
    val questions: ArrayList<TfsPollQuestion>?
)
