// Stand-in for the data transport's payload transformer (an event to the bytes sent).
package transform

fun interface PayloadTransformer {
    fun apply(t: Any?): Any?
}
