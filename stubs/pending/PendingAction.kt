// Stand-in for a deferred action; execute runs it.
package pending

class PendingAction(private val action: Runnable) {
    companion object {
        @JvmStatic
        fun execute(pending: PendingAction) = pending.action.run()
    }
}
