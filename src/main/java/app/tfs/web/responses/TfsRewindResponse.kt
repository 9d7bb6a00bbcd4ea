/*
 * Top-level rewind response that Gson fills from JSON, with slide lists for artists, content,
 * collections and winners, single slides for day and totals, misc data and a background tile.
 */
package app.tfs.web.responses

import androidx.annotation.Keep

import app.tfs.model.TfsTile

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle any section being absent from the JSON.
 */
@Keep
data class TfsRewindResponse(
    @SerializedName("artists") val artists: List<TfsRewindSlideData>?,
    @SerializedName("content") val content: List<TfsRewindSlideData>?,
    @SerializedName("collections") val collections: List<TfsRewindSlideData>?,
    @SerializedName("day") val day: TfsRewindSlideData?,
    @SerializedName("totals") val totals: TfsRewindSlideData?,
    @SerializedName("winners") val winners: List<TfsRewindSimpleSlideData>?,
    @SerializedName("misc") val misc: TfsRewindMiscData?,
    @SerializedName("background_content") val background_content: TfsTile?
)
