// Stand-in for Firebase Remote Config's fetch handler (c_2): there is no backend, so b answers a
// fetch with the values held here once the task before it has succeeded, or with that task's failure.
package com.google.firebase.remoteconfig.internal

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class c_2(private val values: Map<String, String>) {
    fun b(task: Task<Any?>, minimumFetchIntervalSeconds: Long, customHeaders: HashMap<String, String>): Task<Any?> {
        val fetch = TaskCompletionSource<Any?>()
        task.exception?.let { fetch.setException(it) } ?: fetch.setResult(values)
        return fetch.task
    }
}
