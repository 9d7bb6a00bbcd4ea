package args

/** A screen that reports its name (used in logs and reports). */
interface ScreenNamed {
    val screenName: String
}
