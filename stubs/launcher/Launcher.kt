// Stand-in for url_launcher's pigeon API: the host interface and its error wrapping.
package launcher

import errors.ErrorReplies

object LauncherApi {
    interface Host

    @JvmStatic
    fun wrapError(exception: Throwable): ArrayList<Any?> = ArrayList(ErrorReplies.wrap(exception))
}

interface LauncherPlugin : LauncherApi.Host {
    fun handle(url: String?): Any?
}
