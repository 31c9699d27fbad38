// Stand-in for Zipo Apps' settings entry that shows the consent form.
package com.zipoapps.premiumhelper.ui.settings

import android.app.Activity
import com.zipoapps.premiumhelper.d_2

object c_2 {
    @JvmStatic
    fun a(activity: Activity) = d_2.a().C.show(activity)
}
