// Stand-in for url_launcher's pigeon API: the host interface and its error wrapping.
package launcher

import android.util.Log

object LauncherApi {
    interface Host

    @JvmStatic
    fun wrapError(exception: Throwable): ArrayList<Any?> = arrayListOf(exception.javaClass.simpleName,
        exception.toString(), "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
}

interface LauncherPlugin : LauncherApi.Host {
    fun handle(url: String?): Any?
}
