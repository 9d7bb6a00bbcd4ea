/*
 * Gson-mapped poll option that wraps a TfsTile entity; selected is its only var, so it can change
 * after parsing.
 */
package app.tfs.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TfsPollOption(
    @SerializedName("id")
    val id: String?,
    @SerializedName("selected")
    var selected: Boolean?,
    @SerializedName("entity_type")
    val entity_type: String?,
    @SerializedName("entity")
    val entity: TfsTile?
)
