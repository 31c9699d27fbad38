/*
 * Discards the result, success or failure alike, and does nothing.
 */
package events

/** The callback of PhCallbacks.onAppShared: nothing to do once Dart has it. */
class AppSharedEvent : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}
