// Stand-in for AppMetrica's function type whose apply may throw.
package io.appmetrica.analytics.coreapi.internal.backport

fun interface FunctionWithThrowable<I, O> {
    fun apply(input: I): O
}
