// Stand-in for Zipo Apps' premium offering screen (started with a "source" extra).
package com.zipoapps.premium.relaunch

import android.app.Activity

class RelaunchActivity : Activity()
