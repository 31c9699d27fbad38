// Stand-in for Google Mobile Ads: the paid-event value, the ad view with its response info and the
// paid-event listener.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

class ResponseInfo(val mediationAdapterClassName: String?)

open class BaseAdView(context: Context) : FrameLayout(context) {
    /**
     * Settable here, unlike the Mobile Ads SDK's read-only responseInfo.
     */
    var responseInfo: ResponseInfo? = null
}

class AdView(context: Context) : BaseAdView(context)

fun interface OnPaidEventListener { fun onPaidEvent(adValue: AdValue) }
