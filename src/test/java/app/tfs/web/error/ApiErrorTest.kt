/*
 * Pins down how ApiError turns failures into user-facing text and dialogs. http() builds a
 * Retrofit HttpException with a JSON body and wraps it in a RuntimeException, so every case also
 * checks that the wrapped cause is found. The offline cases depend on global state: whether a
 * profile is signed in and whether Robolectric reports an active network.
 */
package app.tfs.web.error

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.tfs.R
import app.tfs.model.TfsProfile
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import settings.AppSettings
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class ApiErrorTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun http(code: Int, body: String) =
        RuntimeException(HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType()))))

    private fun text(e: Throwable) = ApiError(e).getErrorString(ctx)

    @Test
    fun errorBodiesBecomeMessages() {
        // The generic validation message is dropped, errors are listed field by field, and the
        // repeated title line appears once.
        assertEquals("Title already exists.\nText cannot be empty.", text(http(422,
            """{"message":"The given data was invalid.","errors":{"title":["Title already exists.","Title already exists."],"text":["Text cannot be empty."]}}""")))
        // A specific message is kept and placed before the field errors.
        assertEquals("Wrong pin\nToo short", text(http(422, """{"message":"Wrong pin","errors":{"pin":["Too short"]}}""")))
        // A bare field map without an errors key is read, and so is an error key.
        assertEquals("Title already exists.", text(http(422, """{"title":["Title already exists."]}""")))
        assertEquals("Not allowed", text(http(403, """{"error":"Not allowed"}""")))
        // A 500 shows unknown_error instead of the server's message, and httpStatus is kept even
        // when the body is not JSON.
        assertEquals(ctx.getString(R.string.unknown_error), text(http(500, """{"message":"Server Error"}""")))
        assertEquals(500, ApiError(http(500, "oops")).httpStatus)
    }

    @Test
    fun offlineTexts() {
        // UnknownHostException counts as offline, and with no profile signed in the not-logged-in
        // variant is used.
        val offline = ApiError(UnknownHostException())
        assertTrue(offline.isOfflineError)
        assertEquals(ctx.getString(R.string.no_internet_connection_found_not_logged_in), offline.getErrorString(ctx))
        AppSettings.currentProfile.set(TfsProfile().apply { id = 1L })
        assertEquals(ctx.getString(R.string.no_internet_connection_found), text(UnknownHostException()))
        // fromLogin(true) brings back the not-logged-in text even with a profile set.
        assertEquals(ctx.getString(R.string.no_internet_connection_found_not_logged_in),
            ApiError(UnknownHostException()).fromLogin(true).getErrorString(ctx))
        // With no active network a 500 also reads as no connection, unless forOnline(false) is
        // given.
        shadowOf(ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(ctx.getString(R.string.no_internet_connection_found), text(http(500, "")))
        assertEquals(ctx.getString(R.string.unknown_error), ApiError(http(500, "")).forOnline(false).getErrorString(ctx))
    }

    @Test
    fun dialogOrSessionExpired() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup because AppCompatActivity requires an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        // A 401 shows no dialog; it returns null and shows a session_expired toast instead.
        assertNull(ApiError(http(401, "{}")).handleAndShowDialog(activity))
        assertEquals(ctx.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast())
        val dialog = ApiError(http(400, """{"message":"Bad"}""")).handleAndShowDialog(activity)
        assertTrue(dialog.isShowing && dialog === ShadowDialog.getLatestDialog())
        assertEquals("Bad", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // During login a 401 is shown as a dialog.
        assertTrue(ApiError(http(401, "{}")).fromLogin(true).handleAndShowDialog(activity).isShowing)
    }
}
