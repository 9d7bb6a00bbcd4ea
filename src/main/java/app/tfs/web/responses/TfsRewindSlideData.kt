/*
 * Carries one slide's values as Gson reads them from JSON under the serialized names. Every field
 * is nullable, and @Keep keeps the class through shrinking.
 */
package app.tfs.web.responses

import androidx.annotation.Keep
import app.tfs.model.TfsTile
import com.google.gson.annotations.SerializedName

@Keep
data class TfsRewindSlideData(
    @SerializedName("date") val date: String?,
    @SerializedName("total") val total: String?,
    @SerializedName("hours") val hours: Int?,
    @SerializedName("minutes") val minutes: Int?,
    @SerializedName("plays") val plays: Int?,
    @SerializedName("tile") val tile: TfsTile?
)
