/*
 * Gson-mapped lyric line with text, a boolean tag and a float time, each nullable.
 */
package app.tfs.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class LyricLine(
    @SerializedName("text")
    val text: String?,
    @SerializedName("tag")
    val tag: Boolean?,
    @SerializedName("time")
    val time: Float?
)
