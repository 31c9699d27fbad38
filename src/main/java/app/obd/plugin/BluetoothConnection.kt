/*
 * Connects to the adapter in two threads. ConnectThread opens the RFCOMM socket and then, under
 * this object's lock, replaces itself with a ConnectedThread. That thread binds the shared stream
 * handler to the socket and runs it until it returns. stop detaches the handler from the protocol,
 * closes whichever socket is open and reports DISCONNECTED. Every state change goes through
 * setState with a second argument of 1.
 */
package app.obd.plugin

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.fr3ts0n.prot.StreamHandler
import java.io.IOException
import java.util.UUID

/**
 * Communication with the adapter over a Bluetooth RFCOMM (serial port profile) socket.
 */
class BluetoothConnection(context: Context, handler: ObdPlugin.MessageHandler) : CommService(context, handler) {
    var connectThread: ConnectThread? = null
    var connectedThread: ConnectedThread? = null

    /**
     * Opens the socket to [device], then hands it to a [ConnectedThread]; a failed connect reports ERROR.
     */
    inner class ConnectThread(private val device: BluetoothDevice) : Thread() {
        private var socket: BluetoothSocket? = null

        override fun run() {
            val socket: BluetoothSocket
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                // The socket is stored in the field before connect, so cancel can close a socket
                // whose connect fails.
                this.socket = socket
                socket.connect()
            } catch (e: IOException) {
                logger.severe(e.message)
                cancel()
                setState(CommService.State.ERROR, 1)
                return
            }
            // This block takes the same lock as stop, so stop sees either the connecting thread or
            // the started reader, never a swap half done.
            synchronized(this@BluetoothConnection) {
                connectThread = null
                connectedThread = ConnectedThread(socket).also { it.start() }
            }
        }

        fun cancel() {
            try {
                socket?.close()
            } catch (e: IOException) {
                logger.severe(e.message)
            }
        }
    }

    /**
     * Reads the adapter's answers until the stream ends, then reports DISCONNECTED.
     */
    inner class ConnectedThread(private val socket: BluetoothSocket) : Thread() {
        override fun run() {
            // The handler is shared by every connection, so each new connection rebinds its
            // streams.
            writer.setStreams(socket.inputStream, socket.outputStream)
            setState(CommService.State.CONNECTED, 1)
            // Blocks this thread until the handler's run returns; only then is the link reported
            // as lost.
            writer.run()
            setState(CommService.State.DISCONNECTED, 1)
        }

        fun cancel() {
            try {
                socket.close()
            } catch (e: IOException) {
                logger.severe(e.message)
            }
        }
    }

    override fun stop() {
        protocol.removeTelegramWriter(writer)
        synchronized(this) {
            connectThread?.cancel()
            connectThread = null
            connectedThread?.cancel()
            connectedThread = null
        }
        setState(CommService.State.DISCONNECTED, 1)
    }

    companion object {
        /** Writes the protocol's telegrams to the socket and reads its answers; shared like the protocol. */
        val writer = StreamHandler()
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
