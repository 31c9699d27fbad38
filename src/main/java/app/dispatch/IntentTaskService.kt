/*
 * Counts running tasks under the service's own lock: each start adds one and records its id, and
 * finishTask subtracts one and stops the service at zero.
 */
package app.dispatch

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.google.android.gms.tasks.Task

/**
 * Handles each start intent as a task; once every started task has finished, the service stops
 * itself with the last start id.
 */
abstract class IntentTaskService : Service() {
    private var runningTasks = 0
    private var lastStartId = 0

    abstract fun handleIntent(intent: Intent): Task<Any?>

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        synchronized(this) {
            lastStartId = startId
            runningTasks++
        }
        handleIntent(intent).addOnCompleteListener(TaggedCallback(0, this, intent))
        return START_NOT_STICKY
    }

    fun finishTask(intent: Intent) {
        // stopSelfResult stops the service only if this id is still the newest, so a start
        // delivered in the meantime keeps the service running.
        synchronized(this) { if (--runningTasks == 0) stopSelfResult(lastStartId) }
    }
}
