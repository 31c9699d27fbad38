// Stand-in for Firebase Cloud Messaging: the auto-init flag (f.a()), the file executor g, the
// GMS RPC d.c and the token sync start f(); there is no backend, so a sync start is only counted.
package com.google.firebase.messaging

import com.google.android.gms.cloudmessaging.Rpc

import java.util.concurrent.Executor

class FirebaseMessaging(autoInit: Boolean) {
    class AutoInit(var enabled: Boolean) { fun a(): Boolean = enabled }
    class GmsRpc(val c: Rpc)

    val f = AutoInit(autoInit)
    val g = Executor { it.run() }
    val d = GmsRpc(Rpc())
    var syncsStarted = 0

    fun f() { syncsStarted++ }

    companion object {
        @JvmField
        var l: Any? = null
    }
}
