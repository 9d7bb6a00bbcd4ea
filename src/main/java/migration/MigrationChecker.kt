/*
 * Moves a login session from the legacy RKStorage store into the current auth manager.
 * isMigrationNeeded checks for the database file and a readable root row. migrate parses that
 * row's JSON in two stages, because the root's user field is itself a JSON string. It then stores
 * the token and mapped profile, and deletes the row so that later checks return false.
 */
package migration

import android.content.Context
import app.tfs.MyApp
import app.tfs.db.DbStandardLegacy
import app.tfs.migrations.model.PersistRoot
import app.tfs.migrations.model.PersistRootUser
import app.tfs.model.TfsProfile
import io.reactivex.rxjava3.core.Single
import util.Json

/** Carries the session of the previous app generation (its RKStorage "persist:root") over. */
class MigrationChecker(private val context: Context) {

    private val table = DbStandardLegacy.StorageKey.catalystLocalStorage

    /** True when the legacy store exists and still holds a persisted root. */
    fun isMigrationNeeded(): Boolean {
        // Without the database file there is nothing to read, so no query is run.
        if (!context.getDatabasePath("RKStorage").exists()) return false
        return try {
            readRoot() != null
        } catch (e: android.database.SQLException) {
            false
        }
    }

    /** Stores the legacy session, clears the legacy row and emits [RESULT_MIGRATED], or [RESULT_NO_SESSION] when it held none. */
    fun migrate(): Single<Int> = Single.fromCallable {
        val user = readRoot()?.let { Json.gson().fromJson(it, PersistRoot::class.java).user }
            ?.let { Json.gson().fromJson(it, PersistRootUser::class.java) }
        val result = if (user?.token != null) {
            val profile = user.profile?.let { legacy ->
                TfsProfile().apply {
                    id = legacy.id
                    user_id = legacy.user_id
                    name = legacy.name
                    img = legacy.avatar_url
                    // A legacy flag of 0 maps to false, any other number to true, and null stays
                    // null.
                    pin_required = legacy.pin_required?.let { it != 0 }
                }
            }
            MyApp.getServiceLocator(context).authManager.store(user.token, null, profile, user.maxOfflineDays, user.lastInternetActivity)
            RESULT_MIGRATED
        } else {
            RESULT_NO_SESSION
        }
        // The row is deleted on both outcomes, so a root without a token is not checked again.
        context.contentResolver.delete(table.uri, "key = ?", arrayOf(ROOT_KEY))
        result
    }

    private fun readRoot(): String? =
        context.contentResolver.query(table.uri, arrayOf("value"), "key = ?", arrayOf(ROOT_KEY), null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    companion object {
        private const val ROOT_KEY = "persist:root"
        const val RESULT_NO_SESSION = 1
        const val RESULT_MIGRATED = 2
    }
}
