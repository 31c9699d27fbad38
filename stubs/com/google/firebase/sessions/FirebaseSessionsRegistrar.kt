// Stand-in for Firebase Sessions' registrar: its factory b builds the sessions component from the
// container's context.
package com.google.firebase.sessions

import android.content.Context

import com.google.firebase.components.ComponentContainer

class FirebaseSessionsRegistrar {
    class Sessions(val context: Context?)

    companion object {
        @JvmStatic
        fun b(container: ComponentContainer): Any? = Sessions(container.get(Context::class.java))
    }
}
