/*
 * Every char of the buffer goes into the string, so any trailing content in the array reaches Dart
 * as well; the send's second argument is always true.
 */
package app.terminal

import app.obd.plugin.ObdPlugin
import com.fr3ts0n.prot.TelegramListener

/**
 * Receives the adapter's raw answers in terminal mode (service 11) and sends each line to Dart on the data channel
 * as `{service: 11, data: line}`. [kind] is the listener's case number in the plugin (4: terminal).
 */
class TerminalListener(private val plugin: ObdPlugin, kind: Int) : TelegramListener {
    override fun handleTelegram(buffer: CharArray) {
        plugin.dataEventChannel.send(mapOf("service" to 11, "data" to String(buffer)), true)
    }
}
