// Stand-in for a scheduled unit of work; perform runs it.
package work

class ScheduledWork(private val work: Runnable) {
    companion object {
        @JvmStatic
        fun perform(scheduled: ScheduledWork) = scheduled.work.run()
    }
}
