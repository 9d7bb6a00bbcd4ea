/*
 * Checks under Robolectric that records saved through the DbMain table providers read back with
 * the same fields, and that FileInfoChecker matches fetched tiles to stored rows. The first test
 * parses a tile from JSON, saves it, reloads it by id and compares plain fields, nested lists and
 * a nested object. It then does the same for a child link, a cache entry and a playback position.
 * The second test sets a current profile, stores one downloaded tile and passes fresh copies
 * through saveAll, then inspects both the returned objects and the table.
 */
package app.tfs.db

import app.tfs.model.CacheRecord
import app.tfs.model.TfsProfile
import app.tfs.model.TfsTile
import app.tfs.model.TfsTileChild
import app.tfs.model.TfsTilePosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import query.QueryBuilder
import util.Json
import settings.AppSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DbMainTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun everyRecordRoundTripsThroughItsTable() {
        val tile = Json.gson().fromJson(
            """{"id":7,"type":"content","content_type":"podcast","title":"T","followed":true,"length":90,
               "artists":[{"id":3,"type":"artist","title":"A"}],"lyrics_sync":[{"text":"la","time":1.5}],
               "artwork":[{"large":"http://x/l.png"}],"collection":{"id":9,"type":"collection"}}""",
            TfsTile::class.java
        )
        // Gives the tile a current position of 40 before saving, so the reloaded tile carries a
        // value that the later merge must keep.
        tile.setCurrent(40)
        val tiles = DbMain.DbTable.tiles.toProvider()
        tiles.save(ctx, tile)
        // queryFirst returns a nullable record, and the !! fails the test at once if nothing was
        // stored under id 7.
        val back = tiles.queryFirst(TfsTile::class.java, ctx, QueryBuilder().where("id = ?", 7L))!!
        assertEquals(tile.dbId, back.dbId)
        assertEquals("T", back.title)
        assertTrue(back.isFollowed)
        assertEquals(90L, back.length)
        assertEquals("A", back.artistNames)
        assertEquals(1.5f, back.lyrics_sync[0].time)
        assertEquals("http://x/l.png", back.artwork[0].getLarge())
        assertEquals(9L, back.getCollection().id)
        // The merged position holds 10, but the assertion below expects the stored 40 to survive.
        back.mergeHistoryRecord(TfsTilePosition(7L, 1L, 10L, 1000L)) // older than the recorded position
        assertEquals(40L, back.currentSeconds)

        val child = TfsTileChild("collection", 9L, "content", 7L, 1L, 2)
        DbMain.DbTable.tile_children.toProvider().save(ctx, child)
        // An empty QueryBuilder returns the first row of the table, which is the only child saved
        // here.
        val childBack = DbMain.DbTable.tile_children.toProvider().queryFirst(TfsTileChild::class.java, ctx, QueryBuilder())!!
        assertEquals(listOf("collection", 9L, "content", 7L, 1L, 2),
            listOf(childBack.parent_type, childBack.parent_id, childBack.child_type, childBack.child_id, childBack.profile_id, childBack.parent_order))

        DbMain.DbTable.cache.toProvider().save(ctx, CacheRecord("k", "{}", 1, 5L))
        val cache = DbMain.DbTable.cache.toProvider().queryFirst(CacheRecord::class.java, ctx, QueryBuilder().where("key = ?", "k"))!!
        assertEquals(listOf("{}", 1, 5L), listOf(cache.value, cache.cache_type, cache.timestamp))

        val positions = DbMain.DbTable.tile_positions.toProvider()
        val position = TfsTilePosition(7L, 1L, 30L, 1000L)
        positions.save(ctx, position)
        position.current = 40L
        positions.save(ctx, position) // an update, not a second row
        // Filtering by content and profile and expecting a one-element list shows that the second
        // save replaced 30 with 40.
        val found = positions.select(TfsTilePosition::class.java, ctx, QueryBuilder().where("content_id = ? AND profile_id = ?", 7L, 1L))
        assertEquals(listOf(40L), found.map { it.current })
    }

    @Test
    fun fileInfoCheckerSavesFetchedTilesAndFindsFiles() {
        // The fetched tiles below carry no profile, yet both are expected under profile 4
        // afterwards, so this current profile is what saveAll stores them under.
        AppSettings.currentProfile.set(TfsProfile().apply { id = 4L })
        val audio = File(ctx.filesDir, "a.mp3").apply { writeText("x") }
        val dao = DbMain.DbTable.tiles.toProvider()
        val stored = TfsTile("music", "content", 5L).apply {
            profile_id = 4L; download_status = "complete"; download_audio_path = audio.path
            // The image path names a file that is never created, so only the audio file exists on
            // disk.
            download_image_path = File(ctx.filesDir, "gone.png").path
        }
        dao.save(ctx, stored)
        val fetched = listOf(TfsTile("music", "content", 5L), TfsTile("music", "content", 6L))
        // The identity check shows that saveAll returns the very list it was given, with its tiles
        // updated in place.
        assertTrue(FileInfoChecker(null).saveAll(fetched) === fetched)
        // Tile 5 matches the stored row and takes its database id and audio file. Tile 6 has no
        // stored row, so it gets no file and no partial-download flag.
        assertEquals(stored.dbId, fetched[0].dbId)
        assertEquals(audio, fetched[0].audioFile)
        assertTrue(fetched[0].isPartiallyDownloaded && fetched[0].fileInfoChecked)
        assertFalse(fetched[1].isPartiallyDownloaded)
        assertNull(fetched[1].audioFile)
        assertEquals(listOf(5L, 6L), dao.select(TfsTile::class.java, ctx, QueryBuilder().where("profile_id = ?", 4L)).map { it.id })
        // A count of one shows that the row for tile 5 still reads complete after saveAll, and
        // that the new row for tile 6 does not.
        assertEquals(1, QueryBuilder().select("count(_id)").from("tiles").where("download_status = ?", "complete")
            .queryInt(DbMain.instance.getDatabase()))
    }
}
