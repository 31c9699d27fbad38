/*
 * A non-cancelable dialog whose only content is a default progress bar, so it can only be
 * dismissed from code.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The wait dialog shown while the activity is about to be recreated. */
class DelayedRecreateTask(context: Context) : Dialog(context) {
    init {
        setCancelable(false)
        setContentView(ProgressBar(context))
    }
}
