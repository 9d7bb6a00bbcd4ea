package device

import settings.AppSettings
import java.util.UUID

object DeviceInfo {
    /** This installation's id: made once, then kept in the settings. */
    @JvmStatic
    @Synchronized
    fun instanceId(): String =
        AppSettings.instanceId.get() ?: UUID.randomUUID().toString().also { AppSettings.instanceId.set(it) }
}
