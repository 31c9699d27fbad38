// Stand-in for Firebase Remote Config's registrar: its factory a builds the component from the
// container's context and the executor named by the qualified key.
package com.google.firebase.remoteconfig

import android.content.Context

import com.google.firebase.components.ComponentContainer

import components.QualifiedKey

class RemoteConfigRegistrar {
    class Component(val context: Context?, val executor: Any?)

    companion object {
        @JvmStatic
        fun a(executorKey: QualifiedKey, container: ComponentContainer): Any? =
            Component(container.get(Context::class.java), container.get(executorKey.type))
    }
}
