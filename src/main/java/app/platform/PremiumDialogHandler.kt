package app.platform

import N7.B_2
import N7.m_2
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.zipoapps.premiumhelper.d_2
import d1.D_2

class PremiumDialogHandler(val activity: MainActivity, val selector: Int) : s7.b_2.c_2 {

    override fun b(o: Any?, reply: s7.a_2) {
        // 0 calls l with the activity; any other selector goes through the fragment manager.
        when (selector) {
            0 -> {
                d_2.a_2.a().l(activity)
                val result = B_2.a
                val exception = m_2.a(result)
                // A non-null value from m_2.a is sent wrapped by C0.c_2.a; otherwise the reply is
                // null.
                if (exception != null) {
                    reply.a(C0.c_2.a(exception))
                } else {
                    reply.a(D_2.v(null))
                }
            }

            else -> {
                val supportFragmentManager = activity.supportFragmentManager
                d_2.k(d_2.a_2.a(), supportFragmentManager, 14)
                val result = B_2.a
                val exception = m_2.a(result)
                if (exception != null) {
                    reply.a(C0.c_2.a(exception))
                } else {
                    reply.a(D_2.v(null))
                }
            }
        }
    }
}
