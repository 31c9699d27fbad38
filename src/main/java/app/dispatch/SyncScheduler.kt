/*
 * Drains the queue on a daemon timer thread after the delay; running is cleared only when a poll,
 * made under the scheduler's lock, finds the queue empty.
 */
package app.dispatch

import java.util.Queue
import java.util.Timer
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.schedule

/**
 * Runs the queued topic operations in order on a background thread. running is true from the
 * scheduling of a sync until the queue is found empty.
 */
class SyncScheduler {
    val queue: Queue<Runnable> = ConcurrentLinkedQueue()
    var running = false

    fun scheduleSync(delaySeconds: Long) {
        synchronized(this) { running = true }
        timer.schedule(delaySeconds * 1000) {
            while (true) {
                val operation = synchronized(this@SyncScheduler) {
                    queue.poll().also { if (it == null) running = false }
                } ?: break
                operation.run()
            }
        }
    }

    companion object {
        /**
         * The timer is shared, so the drains of every scheduler run one after another on a single
         * thread.
         */
        private val timer = Timer("topic-sync", true)
    }
}
