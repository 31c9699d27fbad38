// Stand-in for Timber's Forest: a logger whose next line may carry a one-shot tag, to android.util.Log.
package logging

import android.util.Log

class AppLog {
    /**
     * Shared by all threads, unlike Timber's per-thread tag.
     */
    private var nextTag: String? = null

    fun tag(tag: String): AppLog = apply { nextTag = tag }

    fun log(message: String, vararg args: Any?) {
        Log.d(takeTag(), if (args.isEmpty()) message else message.format(*args))
    }

    fun error(t: Throwable) {
        Log.e(takeTag(), t.message, t)
    }

    private fun takeTag() = (nextTag ?: "App").also { nextTag = null }

    companion object {
        @JvmField
        val root = AppLog()
    }
}
