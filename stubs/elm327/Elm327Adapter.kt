// Stand-in for an ELM327 OBD-II adapter reached over Wi-Fi (a loopback TCP port) or Bluetooth (the streams of
// Robolectric's RFCOMM socket), with the simulated car of Elm327.kt behind it.
package elm327

import android.bluetooth.BluetoothSocket
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import kotlin.concurrent.thread

object Elm327Adapter {
    private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** Serves the loopback port given as the first argument (default 35000) until stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = ServerSocket(args.firstOrNull()?.toInt() ?: 35000, 5, InetAddress.getLoopbackAddress())
        println("ELM327 stand-in listening on 127.0.0.1:${server.localPort}")
        accept(server, Car())
    }

    /** Serves [port] (0: any free one) on loopback in the background; close the socket to stop. */
    fun listen(port: Int = 0): ServerSocket {
        val server = ServerSocket(port, 5, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "elm327-tcp") { accept(server, Car()) }
        return server
    }

    private fun accept(server: ServerSocket, car: Car) {
        while (true) {
            val socket = try {
                server.accept()
            } catch (_: IOException) {
                return
            }
            thread(isDaemon = true, name = "elm327-client") {
                try {
                    socket.use { Elm327(car).serve(it.getInputStream()::read, it.getOutputStream()) }
                } catch (_: IOException) {
                }
            }
        }
    }

    /**
     * Puts the adapter behind Robolectric's Bluetooth socket (one socket is shared by every device there), under
     * Robolectric: each RFCOMM connection the app opens is answered; when the app closes it, the adapter ends the
     * stream and stands behind a fresh socket.
     */
    fun attachToBluetooth() {
        val device = ShadowBluetoothDevice.newInstance("00:00:00:00:00:00")
        var socket = device.createRfcommSocketToServiceRecord(SPP)
        val car = Car()
        thread(isDaemon = true, name = "elm327-bluetooth") {
            try {
                while (true) {
                    serve(socket, car)
                    ShadowBluetoothDevice.reset()
                    socket = device.createRfcommSocketToServiceRecord(SPP)
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun serve(socket: BluetoothSocket, car: Car) {
        val shadow = Shadow.extract<ShadowBluetoothSocket>(socket)
        val input = shadow.outputStreamSink
        val output = shadow.inputStreamFeeder
        var opened = false
        // Polled, since a pipe read fails once the thread that last wrote has ended.
        fun read(): Int {
            while (input.available() == 0) {
                if (socket.isConnected) opened = true else if (opened) return -1
                Thread.sleep(10)
            }
            return input.read()
        }
        try {
            Elm327(car).serve(::read, output)
        } catch (_: IOException) {
        }
        try {
            output.close()
        } catch (_: IOException) {
        }
    }
}
