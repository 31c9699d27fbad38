// Stand-in for AppMetrica internals: G2_2.c reads the device's memory class from the activity
// manager; b6_2 is a task held until the activation barrier lifts, run by a.
package io.appmetrica.analytics.impl

import android.app.ActivityManager

object G2_2 {
    @JvmStatic
    fun c(manager: ActivityManager): Any? = manager.memoryClass
}

class b6_2(private val task: Runnable) {
    companion object {
        @JvmStatic
        fun a(waiting: b6_2) = waiting.task.run()
    }
}
