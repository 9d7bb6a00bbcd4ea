/*
 * Formats the app's version name and code from the package manager.
 */
package version

import config.AppConfig

/** The installed version, as the manifest states it. */
object AppVersion {
    @JvmStatic
    val versionString: String
        get() {
            // Without an app context the result is empty; otherwise it is the name, then the code
            // in brackets.
            val context = AppConfig.appContext ?: return ""
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            return "${info.versionName} (${info.versionCode})"
        }
}
