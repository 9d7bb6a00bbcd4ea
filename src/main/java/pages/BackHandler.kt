package pages

/** Something that takes the back press before its activity does. */
interface BackHandler {
    /** Takes one back step; false when there is none to take. */
    fun handleBack(): Boolean

    /** True while the handler holds screens opened over its first one. */
    fun hasBackStack(): Boolean
}
