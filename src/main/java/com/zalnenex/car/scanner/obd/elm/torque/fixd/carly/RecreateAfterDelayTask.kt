/*
 * Suspends for 1500 ms, then dismisses the dialog, recreates the activity and calls its back-press
 * handling, in that order.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import kotlinx.coroutines.delay

class RecreateAfterDelayTask(
    private val dialog: DelayedRecreateTask,
    private val activity: MainActivity) {
    suspend fun recreateAfterDelay()  {
        delay(1500L)
        dialog.dismiss()
        activity.recreate()
        activity.onBackPressed()
    }
}
