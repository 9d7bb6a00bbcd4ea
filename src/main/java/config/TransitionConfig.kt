/*
 * Process-wide flags, all false at start, that code may set and read at run time.
 */
package config

/** Build and behaviour flags. */
object TransitionConfig {
    @JvmField
    var disableTransitions = false

    @JvmField
    var IS_SOLO = false

    @JvmField
    var IS_FAMILY_PLAYER = false

    @JvmField
    var IS_MUSIC_ONLY = false
}
