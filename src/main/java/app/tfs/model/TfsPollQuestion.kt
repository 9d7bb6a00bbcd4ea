/*
 * Holds one poll question as Gson maps it from JSON: text with a Hebrew variant, a type, optional
 * minimum and maximum, and answer options.
 */
package app.tfs.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class TfsPollQuestion(
  @SerializedName("code") val code: String?,
  @SerializedName("text") val text: String?,
  @SerializedName("text_hebrew") val text_hebrew: String?,
  @SerializedName("type") val type: String?,
  @SerializedName("minimum") val minimum: Int?,
  @SerializedName("maximum") val maximum: Int?,
  @SerializedName("options") val options: ArrayList<TfsPollOption>?
)
