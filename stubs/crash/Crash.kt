// Stand-in for Firebase Crashlytics' logger and its native (NDK) component holder.
package crash

import android.util.Log

import java.util.concurrent.atomic.AtomicReference

class CrashLogger(private val tag: String) {
    /**
     * Crashlytics drops this unless Log.isLoggable allows DEBUG.
     */
    fun debug(message: String) { Log.d(tag, message) }
    fun warn(message: String, error: Throwable?) { Log.w(tag, message, error) }

    companion object {
        @JvmField
        val instance = CrashLogger("FirebaseCrashlytics")
    }
}

interface NativeComponent

class NativeComponentHolder {
    val component = AtomicReference<NativeComponent?>()
}
