// Stand-in for Firebase's qualified component key (a type under a qualifier annotation) and for
// FlutterFire's background job (TaggedJob) that runs a core plugin call and completes its task.
package components

import com.google.android.gms.tasks.TaskCompletionSource

import hostapi.PluginImpl

class QualifiedKey(val qualifier: Class<*>, val type: Class<*>)

class TaggedJob(val mode: Int, private val plugin: PluginImpl, private val source: TaskCompletionSource<Any?>) : Runnable {
    override fun run() {
        try {
            source.setResult(plugin.initializeCore())
        } catch (e: Exception) {
            source.setException(e)
        }
    }
}
