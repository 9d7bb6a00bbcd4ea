/*
 * Checks how TfsPhoto chooses among its image sizes and a local file, how banners and profiles
 * parse into images and identifiers, and when a featured category counts as empty. Every value
 * comes from small JSON strings parsed with the app's Gson setup.
 */
package app.tfs.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.Json
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun photoSizes() {
        val photo = Json.gson().fromJson("""{"small":"s","medium":"","large":"l"}""", TfsPhoto::class.java)
        // On the default screen, getBest returns the small size, and the empty medium falls back
        // to large.
        assertEquals("s", photo.getBest(ctx))
        assertEquals("l", photo.getMedium())
        // A missing small falls back to large, and a lone img fills large.
        assertEquals("l", Json.gson().fromJson("""{"img":"i","large":"l"}""", TfsPhoto::class.java).getSmall())
        assertEquals("i", Json.gson().fromJson("""{"img":"i"}""", TfsPhoto::class.java).getLarge())
        // With a 600dp smallest width, getBest picks the large image.
        RuntimeEnvironment.setQualifiers("sw600dp")
        assertEquals("l", photo.getBest(RuntimeEnvironment.getApplication()))
        val f = File(ctx.cacheDir, "p.png").apply { writeText("x") }
        val onlyFile = TfsPhoto(null, null, f)
        assertTrue(onlyFile.isOnlyFile())
        f.delete()
        // Once the file is deleted, the photo reports no file and no longer counts as file only.
        assertNull(onlyFile.file)
        assertFalse(onlyFile.isOnlyFile())
    }

    @Test
    fun bannerAndProfileAsTiles() {
        val banner = Json.gson().fromJson("""{"id":2,"type":"banner","mobile":"m","desktop":"d","img":"i"}""", TfsBanner::class.java)
        // A banner maps mobile to small and desktop to large. With only img, small uses img.
        assertEquals(listOf("m", "d"), listOf(banner.image.getSmall(), banner.image.getLarge()))
        assertEquals("banner:2", banner.identifier)
        assertEquals("i", Json.gson().fromJson("""{"img":"i"}""", TfsBanner::class.java).image.getSmall())
        val profile = Json.gson().fromJson("""{"id":3,"name":"Dana","img":"http://x/a.png","allowed":{"music":true}}""", TfsProfile::class.java)
        assertEquals("profile:3", profile.identifier)
        assertEquals("http://x/a.png", profile.image.getBest(ctx))
        // The profile image is expected to have a non-empty local file right after parsing.
        assertTrue(profile.image.file!!.length() > 0)
    }

    @Test
    fun featuredCategoryIsEmpty() {
        assertTrue(TfsFeaturedCategory.isEmpty(null))
        assertTrue(TfsFeaturedCategory.isEmpty(Json.gson().fromJson("""{"data":[]}""", TfsFeaturedCategory::class.java)))
        // Null and an empty data list both count as empty, while one item does not.
        assertFalse(TfsFeaturedCategory.isEmpty(Json.gson().fromJson("""{"data":[{"id":1}]}""", TfsFeaturedCategory::class.java)))
    }
}
