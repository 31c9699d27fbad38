// Stand-in for AppLovin's mediation debugger screen listing an ad unit's waterfalls.
package com.applovin.mediation

import android.app.Activity

import com.applovin.impl.m_2
import com.applovin.impl.sdk.k_2

open class MaxDebuggerAdUnitWaterfallsListActivity : Activity() {
    var adUnit: m_2? = null
    var sdk: k_2? = null

    fun initialize(adUnit: m_2, sdk: k_2) {
        this.adUnit = adUnit
        this.sdk = sdk
    }
}
