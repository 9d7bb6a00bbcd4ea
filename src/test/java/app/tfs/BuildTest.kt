package app.tfs

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun resourcesAreLinked() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("TFS", context.getString(R.string.app_name))
    }
}
