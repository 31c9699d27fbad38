// Stand-in for the Yandex Mobile Ads SDK's bundled player and view pieces: listener events (nr0,
// bi1, ed, zy), a bundle-restored value (em, o62), track selection (n00, l52) and insets (cd0).
package com.yandex.mobile.ads.impl

import android.os.Bundle
import android.view.View

import insets.WindowInsetsState

class nr0 {
    fun interface a_2 { fun invoke(listener: Any?) }
}

class bi1 {
    fun interface b_2 { fun onRenderedFirstFrame() }
}

class sh1
class vh1

/** An analytics listener told of an event's value at an event time (a_2). */
fun interface ed {
    class a_2

    fun a(time: a_2, value: Any?)
}

object zy {
    @JvmStatic fun i(time: ed.a_2, decoderName: String, listener: ed) = listener.a(time, decoderName)
    @JvmStatic fun d0(time: ed.a_2, value: sh1, listener: ed) = listener.a(time, value)
    @JvmStatic fun g0(time: ed.a_2, value: vh1, listener: ed) = listener.a(time, value)
}

class em(val id: String?) {
    fun interface a_2 { fun fromBundle(bundle: Bundle): em }
}

class o62 {
    object a_2 {
        @JvmStatic fun b(bundle: Bundle): em = em(bundle.getString("id"))
    }
}

/** A group of tracks, each in a language. */
class l52(vararg val languages: String)

class n00 {
    class c_2

    class g_2 {
        fun interface a_2 { fun a(rendererIndex: Int, trackGroup: l52, formatSupports: IntArray): MutableList<Any?> }
    }

    companion object {
        /** The indexes of the group's tracks that are fully supported (4) and in the language. */
        @JvmStatic
        fun i(parameters: c_2, language: String, rendererIndex: Int, group: l52, supports: IntArray): MutableList<Any?> =
            group.languages.indices.filterTo(ArrayList()) { supports[it] == 4 && group.languages[it] == language }
    }
}

object cd0 {
    /** Pads the view by the insets and hands them on. */
    @JvmStatic
    fun b(view: View?, insets: WindowInsetsState?): WindowInsetsState? {
        if (view != null && insets != null) view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        return insets
    }
}
