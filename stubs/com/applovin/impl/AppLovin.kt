// Stand-in for AppLovin SDK internals the dispatch callbacks reach: completion callbacks (g4_2),
// a version check (h3_2/j3_2), the mediation debugger's list items and screens (d2_2, j2_2, k2_2,
// q6_2, m_2, p_2, d_2) and an ad response (v4_2).
package com.applovin.impl

import android.app.Activity

import com.applovin.impl.sdk.k_2
import com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity

class g4_2 {
    fun interface a_2 { fun a(flag: Boolean, value: Any?, extra: Any?) }
    fun interface b_2 { fun a(flag: Boolean, value: Any?, extra: Any?) }

    companion object {
        /** A completion that only needs the notice runs its runnable. */
        @JvmStatic
        fun b(done: Runnable, flag: Boolean, value: Any?, extra: Any?) = done.run()

        @JvmStatic
        fun d(listener: a_2, flag: Boolean, value: Any?, extra: Any?) = listener.a(flag, value, extra)
    }
}

class h3_2 {
    fun interface a_2 { fun a(value: Any?): Any? }
}

object j3_2 {
    /** Whether version reaches the minimum. */
    @JvmStatic
    fun c(minimum: Long, version: Long): Any? = version >= minimum
}

class v4_2
class d2_2
class j2_2

class k2_2 {
    fun interface a_2 { fun a(item: d2_2?, section: j2_2?) }
}

/** The debugger's ad unit list: an item picked in a section becomes the selection. */
class q6_2 {
    var selected: d2_2? = null

    companion object {
        @JvmStatic
        fun a(controller: q6_2, sdk: k_2, item: d2_2?, section: j2_2?) { controller.selected = item }
    }
}

/** The debugger's view of one ad unit. */
class m_2

object p_2 {
    /** Shows the ad unit's waterfalls in the opened screen. */
    @JvmStatic
    fun c(adUnit: m_2, sdk: k_2, activity: MaxDebuggerAdUnitWaterfallsListActivity) = activity.initialize(adUnit, sdk)
}

class d_2 {
    fun interface b_2 { fun a(activity: Activity) }
}
