// Stand-in for the data transport's synchronization guard; GuardedWork runs inside it.
package guard

interface SyncGuard {
    fun interface GuardedWork { fun execute(): Any? }
}
