/*
 * Checks how TfsTile, parsed from literal JSON by the app's Gson, derives its texts, durations and
 * saved state. Most tests build tiles with tile() and read them directly. The last test also
 * round-trips a tile through the tiles table with reload(), so it depends on the provider keeping
 * every field it asserts. textsFollowTheLanguage changes the JVM-wide default locale, which
 * restoreLocale puts back after every test.
 */
package app.tfs.model

import app.tfs.db.DbMain
import org.junit.After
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
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TfsTileTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    private fun tile(json: String) = Json.gson().fromJson(json, TfsTile::class.java)

    /**
     * Saves the tile and reads it back by its row id, so save must fill in dbId; the !! fails the
     * test if no row comes back.
     */
    private fun reload(t: TfsTile): TfsTile {
        DbMain.DbTable.tiles.toProvider().save(ctx, t)
        return DbMain.DbTable.tiles.toProvider().queryFirst(TfsTile::class.java, ctx, QueryBuilder().where("_id = ?", t.dbId))!!
    }

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun textsFollowTheLanguage() {
        // subtitle_hebrew is empty, so under Hebrew the subtitle falls back to the plain one while
        // title and description switch.
        val t = tile("""{"name":"Plain","name_hebrew":"עברית","subtitle":"Sub","subtitle_hebrew":"","description":"D","description_hebrew":"ת"}""")
        assertEquals("Plain", t.title)
        assertEquals("D", t.description)
        Locale.setDefault(Locale("he"))
        assertEquals("עברית", t.title)
        assertEquals("Sub", t.subtitle)
        assertEquals("ת", t.description)
        // A title set through setTitle wins over both language variants, even with the Hebrew
        // locale active.
        t.setTitle("New")
        assertEquals("New", t.title)
    }

    @Test
    fun collectionSubtitleAndDurations() {
        val c = tile("""{"type":"collection","release_date":"2020-05-01","artists":[{"title":"A"},{"title":"B"}],"contents":[{},{}]}""")
        // Artists are joined with commas, the number of contents entries is counted as songs, and
        // the year comes from release_date, all separated by bullets.
        assertEquals("A, B • 2 songs • 2020", c.subtitle)
        val p = tile("""{"content_type":"podcast","length":4000,"current":400}""")
        // 4000 s is 66.7 min and shows as 1 h 06 min, so minutes are truncated; 400 s played
        // leaves 3600 s, shown as 1 h 00 min.
        assertEquals("1 h 06 min", p.getLengthAsLongText(ctx))
        assertEquals("1 h 00 min remaining", p.getTimeLeftAsLongText(ctx))
        // 330 s is 5.5 min and shows as 5 min, and remaining time is null for music even when a
        // position is set.
        assertEquals("5 min", tile("""{"length":330}""").getLengthAsLongText(ctx))
        assertNull(tile("""{"content_type":"music","length":4000,"current":400}""").getTimeLeftAsLongText(ctx))
    }

    @Test
    fun historyMergeKeepsTheNewestPosition() {
        val t = tile("""{"content_type":"video","history":{"current":50,"timestamp":100}}""")
        // The last two arguments act as position and timestamp here: 90 is older than the stored
        // 100, so 50 stays.
        t.mergeHistoryRecord(TfsTilePosition(1L, 1L, 20L, 90L))
        assertEquals(50L, t.currentSeconds)
        // Timestamp 200 is newer, so 70 replaces 50; the next record has a null timestamp and is
        // ignored.
        t.mergeHistoryRecord(TfsTilePosition(1L, 1L, 70L, 200L))
        assertEquals(70L, t.currentSeconds)
        t.mergeHistoryRecord(TfsTilePosition(1L, 1L, 80L, null))
        assertEquals(70L, t.currentSeconds)
        t.setCurrent(5) // only podcasts record positions
        assertEquals(70L, t.currentSeconds)
    }

    @Test
    fun needsToResave() {
        val local = tile("""{"title":"T","in_library":true}""")
        assertFalse(local.needsToResave(tile("""{"title":"T","in_library":true}""")))
        assertTrue(local.needsToResave(tile("""{"title":"T2","in_library":true}""")))
        assertTrue(local.needsToResave(tile("""{"title":"T"}""")))
        // With sync_status 1 a changed title does not call for a resave, while sync_status 2
        // forces one even when the fields are equal.
        assertFalse(local.needsToResave(tile("""{"title":"T2","sync_status":1}""")))
        assertTrue(local.needsToResave(tile("""{"title":"T","in_library":true,"sync_status":2}""")))
    }

    @Test
    fun packNormalisesAndKeepsAClientCollection() {
        val t = tile("""{"id":1,"type":"content","content_type":"podcast","name":"N","created_at":907200,"collection_id":3}""")
        val back = reload(t)
        assertEquals("N", back.title)
        assertEquals(false, back.isInLibrary)
        // created_at is read as seconds: 907200 s is 10.5 days after the epoch, which lands on the
        // eleventh day.
        assertEquals("1970-01-11", android.text.format.DateFormat.format("yyyy-MM-dd", back.parsedReleaseDate).toString())
        assertEquals(3L, back.getCollection().id) // a stub from collection_id
        back.setCollection(tile("""{"id":3,"type":"collection","title":"Album"}"""))
        assertEquals("Album", reload(back).getCollection().title) // reloaded JSON null no longer hides it
        // No streaming format was given in the JSON, yet this podcast tile reports m3u8.
        assertEquals("m3u8", back.audioStreamingFormat)
        AppSettings.currentProfile.set(TfsProfile().apply { id = 8L })
        // The tile has no profile_id of its own, so it answers with the current profile's id.
        assertEquals(8L, tile("{}").getProfileId(ctx))
    }
}
