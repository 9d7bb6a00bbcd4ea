/*
 * Root record read by Gson, whose single "user" entry is a raw string.
 */
package app.tfs.migrations.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PersistRoot(
    @SerializedName("user")
    val user: String? = null
)
