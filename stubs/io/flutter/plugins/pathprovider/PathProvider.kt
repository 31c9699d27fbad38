// Stand-in for Flutter's path_provider plugin: a_2 is its pigeon API (host interface b_2, directory
// type d_2, error wrapper a), b_2 the plugin that lists the app's external storage directories.
package io.flutter.plugins.pathprovider

import android.content.Context
import android.os.Environment
import android.util.Log

class a_2 {
    interface b_2

    /**
     * Only three types here; path_provider's own enum also has pictures, movies, documents and
     * more.
     */
    enum class d_2(val directory: String?) { ROOT(null), MUSIC(Environment.DIRECTORY_MUSIC), DOWNLOADS(Environment.DIRECTORY_DOWNLOADS) }

    companion object {
        @JvmStatic
        fun a(exception: Throwable): ArrayList<Any?> =
            arrayListOf(exception.javaClass.simpleName, exception.toString(), Log.getStackTraceString(exception))
    }
}

class b_2(private val context: Context) : a_2.b_2 {
    fun b(type: a_2.d_2?): List<String> =
        context.getExternalFilesDirs(type?.directory).filterNotNull().map { it.absolutePath }
}
