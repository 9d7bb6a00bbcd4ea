/*
 * Extra rewind data as Gson reads it: preview and login flags, wording fields such as possessive
 * and target, a share link, and the year as text.
 */
package app.tfs.web.responses

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TfsRewindMiscData(
    @SerializedName("free_preview") val free_preview: Boolean?,
    @SerializedName("logged_in") val logged_in: Boolean?,
    @SerializedName("me") val me: Boolean?,
    @SerializedName("possessive") val possessive: String?,
    @SerializedName("target") val target: String?,
    @SerializedName("share_url") val share_url: String?,
    @SerializedName("year")val year: String?
)
