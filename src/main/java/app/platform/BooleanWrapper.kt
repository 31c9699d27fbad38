package app.platform

object BooleanWrapper {
    /** The pigeon message of one Boolean argument. */
    @JvmStatic
    fun wrap(value: Boolean): List<Any?> = listOf(value)
}
