// Stand-in for AppLovin's full-screen ad: i runs the ad's pending display step.
package com.applovin.impl.mediation.ads

class MaxFullscreenAdImpl(private val step: Runnable) {
    companion object {
        @JvmStatic
        fun i(ad: MaxFullscreenAdImpl) = ad.step.run()
    }
}
