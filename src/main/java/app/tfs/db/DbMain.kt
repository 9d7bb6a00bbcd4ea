/*
 * Registers the app's content-provider database and exposes five tables, each mapped to a record
 * class and a content URI. onCreate stores the provider in the static instance before setup and
 * table registration, so instance is readable only after the provider has been created.
 */
package app.tfs.db

import android.net.Uri
import java.util.Locale
import dbrecord.DbRecord
import app.tfs.model.CacheRecord
import app.tfs.model.TfsStreamLog
import app.tfs.model.TfsTile
import app.tfs.model.TfsTileChild
import app.tfs.model.TfsTilePosition
import provider.DbProvider
import provider.Table

class DbMain : DbProvider() {

    companion object {
        @get:JvmStatic
        lateinit var instance: DbMain
    }

    override fun onCreate(): Boolean {
        instance = this
        setup("app.tfs.prod_tfs", "tfs", 11, false)
        addTables(DbTable::class.java)
        return super.onCreate()
    }

    enum class DbTable : Table {

        tiles,
        tile_children,
        cache,
        stream_logs,
        tile_positions;

        override fun getName() = name

        override fun getUri(): Uri = uri.value

        override fun getRecordClass(): Class<out DbRecord> = when (this) {
            tiles -> TfsTile::class.java
            tile_children -> TfsTileChild::class.java
            cache -> CacheRecord::class.java
            stream_logs -> TfsStreamLog::class.java
            tile_positions -> TfsTilePosition::class.java
        }

        private val uri: Lazy<Uri> = lazy {
            Uri.parse("content://app.tfs.prod_tfs/" + name.uppercase(Locale.ROOT))
        }
    }
}
