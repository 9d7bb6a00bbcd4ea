/*
 * Gson-mapped user record holding a token, a nested PersistRootProfile, a last-activity number and
 * an offline-day limit, all nullable.
 */
package app.tfs.migrations.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PersistRootUser(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("profile")
    val profile: PersistRootProfile? = null,
    @SerializedName("lastInternetActivity")
    val lastInternetActivity: Long? = null,
    @SerializedName("maxOfflineDays")
    val maxOfflineDays: Int? = null
)
