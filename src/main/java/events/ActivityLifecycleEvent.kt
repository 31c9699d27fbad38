/*
 * Ignores the Result, so a failed delivery to Dart is not noticed here.
 */
package events

/** The callback of an AndroidActivityLifecycleCallback message: nothing to do once Dart has it. */
class ActivityLifecycleEvent(val mode: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {}
}
