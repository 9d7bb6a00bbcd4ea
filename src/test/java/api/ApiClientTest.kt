package api

import app.tfs.web.error.ApiError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import settings.AppSettings
import stub.ContentApiStub

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val stub = ContentApiStub()

    @After
    fun stop() = stub.stop()

    @Test
    fun stubPagesSortsFiltersAndRefusesWithoutToken() {
        AppSettings.baseUrl.set(stub.start())
        val e = assertThrows(HttpException::class.java) { ApiClient.service().getDashboard().blockingGet() }
        assertEquals(401, e.code())
        assertEquals("Unauthenticated.", ApiError(e).getErrorString(RuntimeEnvironment.getApplication()))

        AppSettings.authToken.set(ApiClient.service().login("dana@example.com", "secret1", null).blockingGet().token)
        val page = ApiClient.service().getContentItems("podcast", 2, 2, "oldest", null, null, null, null, null, null, 0, null).blockingGet()
        assertEquals(listOf(500L, 501L), page.data.map { it.id })
        assertEquals(5, page.meta.pagination.total)
        val albums = ApiClient.service().getCollectionList("music", 0, 10, "alpha", null, null, 100L, null, null, 0, null, null).blockingGet()
        assertEquals(listOf("Blue Hours", "Lanterns"), albums.data.map { it.title })
    }
}
