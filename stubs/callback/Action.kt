// Stand-in for a parameterless callback (a Kotlin () -> Unit handed to Java).
package callback

fun interface Action {
    fun invoke()
}
