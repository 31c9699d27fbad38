// Stand-in for Play services' cloud messaging: a message wraps its intent; Rpc hands out the
// notification data proxied to the app once, then null.
package com.google.android.gms.cloudmessaging

import android.content.Intent

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class CloudMessage(val intent: Intent)

class Rpc {
    var proxied: CloudMessage? = null

    fun getProxiedNotificationData(): Task<CloudMessage?> {
        val source = TaskCompletionSource<CloudMessage?>()
        source.setResult(synchronized(this) { proxied.also { proxied = null } })
        return source.task
    }
}
