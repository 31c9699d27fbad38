// Stand-in for a one-value mapping function.
package mapping

fun interface Mapper {
    fun apply(value: Any?): Any?
}
