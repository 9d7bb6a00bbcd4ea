/*
 * Gson-mapped profile with two ids, a name, an avatar URL and an integer pin_required value; each
 * field is nullable and stays null when missing.
 */
package app.tfs.migrations.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PersistRootProfile(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("user_id")
    val user_id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("avatar_url")
    val avatar_url: String? = null,
    @SerializedName("pin_required")
    val pin_required: Int? = null
)
