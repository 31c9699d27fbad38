/*
 * Shows the wait dialog, then launches RecreateAfterDelayTask with the dialog and the activity in
 * the activity's lifecycle scope. That coroutine is cancelled if the activity is destroyed first.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.RecreateAfterDelayTask
import kotlinx.coroutines.launch
import lifecycle.ActivityUtils

/** Told by FlutterApp when the locale changes: shows a wait dialog and recreates the activity after its delay. */
class FlutterAppCallback(val activity: MainActivity, val mode: Int) : () -> Unit {
    override fun invoke() {
        val dialog = DelayedRecreateTask(activity)
        dialog.show()
        ActivityUtils.lifecycleScope(activity).launch { RecreateAfterDelayTask(dialog, activity).recreateAfterDelay() }
    }
}
