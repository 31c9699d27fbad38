package app.platform

import N7.B_2
import N7.m_2
import android.content.Intent
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premium.relaunch.RelaunchActivity
import com.zipoapps.premiumhelper.d_2
import d1.D_2

class RelaunchHandler(val activity: MainActivity, val selector: Int) : s7.b_2.c_2 {
    override fun b(o: Any?, reply: s7.a_2) {
        when (selector) {
            0 -> {
                // The argument must be a list whose first element is a String, or the cast throws.
                val source = (o as List<Any?>)[0] as String
                d_2.a_2.a()
                val context = activity
                val intent = Intent(context, RelaunchActivity::class.java)
                intent.putExtra("source", source)
                // Started from an Activity context, so the intent needs no new-task flag.
                context.startActivity(intent)
                val launch = B_2.a
                val exception = m_2.a(launch)
                // Each branch replies exactly once, with either the wrapped value or null.
                if (exception != null) {
                    reply.a(C0.c_2.a(exception))
                } else {
                    reply.a(D_2.v(null))
                }
            }

            else -> {
                d_2.a_2.a().C
                // The activity is passed straight to c_2.a.
                com.zipoapps.premiumhelper.ui.settings.c_2.a(activity)
                val launch = B_2.a
                val exception = m_2.a(launch)
                if (exception != null) {
                    reply.a(C0.c_2.a(exception))
                } else {
                    reply.a(D_2.v(null))
                }
            }
        }
    }
}
