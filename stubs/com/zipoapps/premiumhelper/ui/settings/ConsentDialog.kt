// Stand-in for Zipo Apps' settings entry that shows the consent form.
package com.zipoapps.premiumhelper.ui.settings

import android.app.Activity
import com.zipoapps.premiumhelper.PremiumHelper

object ConsentDialog {
    @JvmStatic
    fun show(activity: Activity) = PremiumHelper.getInstance().consentManager.show(activity)
}
