// Stand-in for FlutterFire's task listener: a finished task's result or failure goes to the reply.
package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import hostapi.ReplyResult

class TaggedCompleteListener(private val target: Any?, val mode: Int) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        val result = target as ReplyResult
        if (task.isSuccessful) result.success(task.result) else result.error(task.exception!!)
    }
}
