package common

import android.os.StatFs
import config.AppConfig

/** Free space where downloads are kept. */
object StorageInfo {
    @JvmStatic
    fun getFreeMegabytes(): Long {
        val dir = AppConfig.appContext?.filesDir ?: return 0
        return StatFs(dir.path).availableBytes / (1024 * 1024)
    }
}
