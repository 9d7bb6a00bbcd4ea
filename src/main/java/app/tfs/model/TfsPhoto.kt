/*
 * Holds a photo's image URLs in small, medium, large and img slots, plus color, aspect ratio and
 * type, filled by Gson or by the constructors. Each size getter returns its own URL when it is
 * non-empty and otherwise falls back through the other slots in a fixed order, ending with img and
 * then null. getBest uses these getters to choose a size for the device. An optional local file is
 * kept out of serialization and drops itself once it is gone from disk.
 */
package app.tfs.model

import android.content.Context
import android.text.TextUtils

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.zenrirex.rblibv2.R

import java.io.File

@Keep
class TfsPhoto {
    @SerializedName("small")
    private var small: String? = null
    @SerializedName("medium")
    private var medium: String? = null
    @SerializedName("large")
    private var large: String? = null
    @SerializedName("img")
    private var img: String? = null
    @SerializedName("color")
    var color: String? = null
        private set
    @SerializedName("aspect_ratio")
    private var aspect_ratio: String? = null
    @SerializedName("type")
    private var type: String? = null
    /**
     * The getter clears the field when the file no longer exists, so later reads return null even
     * if the file reappears.
     */
    @Transient
    var file: File? = null
        get() {
            if (field != null) {
                if (!field!!.exists()) {
                    field = null
                }
            }
            return field
        }
        private set


    constructor()
    constructor(large: String?, color: String?, file: File?) {
        this.large = large
        this.color = color
        this.file = file
    }

    constructor(small: String?, medium: String?, large: String?, color: String?, file: File?) {
        this.small = small
        this.medium = medium
        this.large = large
        this.color = color
        this.file = file
    }

    fun getBest(context: Context?): String? {
        // A null context counts as a phone, so the small chain is used.
        return if (context != null && context.resources.getBoolean(R.bool.isTablet)) getMedium() else getSmall()
    }

    fun getLarge(): String? {
        // The order is large, medium, small, img; for example, an empty large and a set medium
        // return medium.
        return if (!TextUtils.isEmpty(large)) large else if (!TextUtils.isEmpty(medium)) medium else if (!TextUtils.isEmpty(
                small
            )
        ) small else if (!TextUtils.isEmpty(img)) img else null
    }

    fun getMedium(): String? {
        return if (!TextUtils.isEmpty(medium)) medium else if (!TextUtils.isEmpty(large)) large else if (!TextUtils.isEmpty(
                small
            )
        ) small else if (!TextUtils.isEmpty(img)) img else null
    }

    fun getSmall(): String? {
        return if (!TextUtils.isEmpty(small)) small else if (!TextUtils.isEmpty(medium)) medium else if (!TextUtils.isEmpty(
                large
            )
        ) large else if (!TextUtils.isEmpty(img)) img else null
    }

    /**
     * True only when the file exists and no URL is set at all, because getSmall falls through all
     * four slots before returning null.
     */
    fun isOnlyFile(): Boolean {
        return !(file == null || !file!!.exists() || getSmall() != null)
    }
}
