/*
 * A slide with a headline, image, title and subtitle, used for the winners list of the rewind
 * response.
 */
package app.tfs.web.responses

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TfsRewindSimpleSlideData(
    @SerializedName("headline")val headline: String?,
    @SerializedName("img")val img: String?,
    @SerializedName("title")val title: String?,
    @SerializedName("subtitle")val subtitle: String?
)
