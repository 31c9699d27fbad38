// Stand-in for the coroutines debug agent's stack-trace trimmer interface.
package stacktrace

interface StackTraceTrimmer {
    fun trimStackTrace(elements: Array<StackTraceElement?>): Array<StackTraceElement?>
}
