/*
 * Stores API answers as JSON. put finds the record for a key or makes a new one, writes the JSON
 * and the current time, and saves it. get parses a stored record into the asked type, and returns
 * null for a key with no record.
 */
package cache

import android.content.Context
import app.tfs.db.DbMain
import app.tfs.model.CacheRecord
import query.QueryBuilder
import util.Json
import java.lang.reflect.Type

/** API answers kept as JSON in the `cache` table, one row per key. */
object ResponseCache {
    private const val TYPE_RESPONSE = 0

    private fun find(context: Context, key: String): CacheRecord? =
        DbMain.DbTable.cache.toProvider().queryFirst(CacheRecord::class.java, context, QueryBuilder().where("key = ?", key))

    @JvmStatic
    fun <T> get(context: Context, key: String, type: Type): T? =
        find(context, key)?.value?.let { Json.gson().fromJson<T>(it, type) }

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        // A key already stored reuses its record, so it holds only the newest answer.
        val record = find(context, key) ?: CacheRecord(key, null, TYPE_RESPONSE, null)
        record.value = Json.gson().toJson(value)
        record.timestamp = System.currentTimeMillis()
        DbMain.DbTable.cache.toProvider().save(context, record)
    }
}
