// Stand-in for androidx's ActivityResultRegistry: callbacks by request code; a dispatched result
// reaches the one registered on its code.
package androidx.activity.result

import android.content.Intent

class ActivityResultRegistry {
    private val callbacks = HashMap<Int, ActivityResultCallback<ActivityResult>>()

    fun register(requestCode: Int, callback: ActivityResultCallback<ActivityResult>) {
        callbacks[requestCode] = callback
    }

    /** True when a callback was registered on [requestCode]. */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback.onActivityResult(ActivityResult(resultCode, data))
        return true
    }
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}

class ActivityResult(val resultCode: Int, val data: Intent?)
