// Stand-in for AppLovin's consent flow over Google UMP: f keeps the loaded form and tells the
// listener (a_3) that loading succeeded (no error).
package com.applovin.impl.privacy.cmp

import com.google.android.ump.ConsentForm

class a_2 {
    var form: ConsentForm? = null

    fun interface a_3 { fun a(error: String?) }

    companion object {
        @JvmStatic
        fun f(flow: a_2, listener: a_3, form: ConsentForm) {
            flow.form = form
            listener.a(null)
        }
    }
}
