// Stand-in for an AppLovin ad (b_2): F takes in an ad server response and returns the ad.
package com.applovin.impl.sdk.ad

import com.applovin.impl.v4_2

class b_2 {
    var response: v4_2? = null

    companion object {
        @JvmStatic
        fun F(ad: b_2, response: v4_2): Any? {
            ad.response = response
            return ad
        }
    }
}
