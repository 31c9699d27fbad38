// Stand-in for FlutterFire core's pigeon host API: the API type, the plugin implementing it
// (initializeCore lists the Firebase apps set up here) and the reply wrapper that sends [value] or
// the wrapped error.
package hostapi

import android.util.Log

import channel.Reply

object GeneratedApi {
    interface HostApi
}

class PluginImpl : GeneratedApi.HostApi {
    val apps = ArrayList<Any?>()

    fun initializeCore(): List<Any?> = synchronized(apps) { ArrayList(apps) }
}

class ReplyResult(private val wrapped: ArrayList<Any?>, private val reply: Reply) {
    fun success(value: Any?) {
        wrapped.add(0, value)
        reply.reply(wrapped)
    }

    fun error(error: Throwable) {
        reply.reply(arrayListOf(error.javaClass.simpleName, error.toString(), Log.getStackTraceString(error)))
    }
}
