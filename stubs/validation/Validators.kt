// Stand-in for DivKit's value and list validators used by the JSON readers.
package validation

fun interface ValueValidator {
    fun isValid(item: Any?): Boolean
}

fun interface ListValidator {
    fun isValid(list: List<*>): Boolean
}
