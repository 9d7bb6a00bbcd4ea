/*
 * Gives the hardware serial when the system reports a usable one. It also gives the device name
 * from the global setting, falling back to the model name.
 */
package common

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import config.AppConfig

/** Identity of a Solo device. */
object SoloDeviceManager {
    /** The hardware serial, when the system reports one. */
    @SuppressLint("HardwareIds", "MissingPermission")
    @Suppress("FunctionName", "DEPRECATION")
    @JvmStatic
    fun GetSerialNumber(): String? {
        // If the app may not read the serial, getSerial throws, and the older Build.SERIAL field
        // is read instead.
        val serial = try { Build.getSerial() } catch (e: SecurityException) { Build.SERIAL }
        // An empty value or Build.UNKNOWN gives null.
        return serial?.takeUnless { it.isEmpty() || it == Build.UNKNOWN }
    }

    @JvmStatic
    fun getSoloDeviceName(): String? {
        val resolver = AppConfig.appContext?.contentResolver ?: return Build.MODEL
        return Settings.Global.getString(resolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL
    }
}
