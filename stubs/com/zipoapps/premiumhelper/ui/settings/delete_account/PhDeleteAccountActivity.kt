// Stand-in for Zipo Apps' delete-account screen.
package com.zipoapps.premiumhelper.ui.settings.delete_account

import android.app.Activity

class PhDeleteAccountActivity : Activity()
