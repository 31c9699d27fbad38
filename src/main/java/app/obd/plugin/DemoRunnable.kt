/*
 * Sets the static demo flag first, so the shared protocol's reset already runs in demo mode.
 */
package app.obd.plugin

import com.fr3ts0n.ecu.prot.obd.ElmProt

/**
 * Starts the demo: the protocol answers its own requests from a simulated adapter, beginning with the set-up.
 */
class DemoRunnable : Runnable {
    override fun run() {
        ElmProt.runDemo = true
        CommService.protocol.reset()
    }
}
