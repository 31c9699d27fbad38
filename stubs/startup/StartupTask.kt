// Stand-in for the profile installer's delayed start job: there is no ART profile to write off a
// device, so running it does nothing.
package startup

import android.content.Context

class StartupTask(val context: Context, val mode: Int) : Runnable {
    override fun run() = Unit
}
