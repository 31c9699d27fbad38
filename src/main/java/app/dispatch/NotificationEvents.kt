/*
 * Writes a debug line under the FirebaseMessaging tag with the intent's message id extra, which
 * may be null.
 */
package app.dispatch

import android.content.Intent
import android.util.Log

/** Notification analytics: a received notification is logged with its message id. */
object NotificationEvents {
    fun logReceived(intent: Intent) {
        Log.d("FirebaseMessaging", "Notification received: " + intent.getStringExtra("google.message_id"))
    }
}
