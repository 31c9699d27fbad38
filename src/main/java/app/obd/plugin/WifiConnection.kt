package app.obd.plugin

import android.content.Context
import com.fr3ts0n.prot.StreamHandler
import java.net.InetSocketAddress
import java.net.Socket

/**
 * This class performs the TCP communication with hardware via
 * WIFI (i.e. Socket with IP address & port number)
 */
class WifiConnection
/**
 * Constructor
 * @param context app's context
 * @param mHandler receiver handler for take notifications of connection status
 */(context: Context, mHandler: ObdPlugin.MessageHandler) :
    CommService(
        context,
        mHandler
    ), Runnable {
    /** connection socket  */
    private var socket: Socket? = null

    /**
     * connect to given IP Address and port and create the socket
     * @param mConnection connection that receives the socket and polls it
     * @param mIpAddress Name / IP address of the host to connect to
     * @param mPort port number
     */
    inner class ConnectThread(
        private val mConnection: WifiConnection,
        private val mIpAddress: String,
        private val mPort: Int
    ) :
        Thread() {
        override fun run() {
            logger
                .info(
                    String.format(
                        "Connecting to %s port %d",
                        mIpAddress,
                        mPort
                    )
                )
            // CONNECTING is reported before connect(), which has no timeout here and blocks until
            // it succeeds or fails.
            setState(
                CommService.State.CONNECTING,
                1
            )
            try {
                val socket = Socket()
                socket.connect(InetSocketAddress(mIpAddress, mPort))
                mConnection.socket = socket
                // writer lives in the companion, so all WifiConnection instances share it.
                writer.setStreams(
                    socket.getInputStream(),
                    socket.getOutputStream()
                )

                // start watcher for incoming telegrams
                setState(
                    CommService.State.CONNECTED,
                    1
                )
                logger.fine("start")
                protocol.addTelegramWriter(writer)
                // The poller runs this connection's run(), which reads until the stream handler
                // returns, then reports DISCONNECTED.
                Thread(mConnection).start()
            } catch (e: Exception) {
                logger.severe(e.message)
                // ERROR is set after stop() so it is the last state reported for a failed connect.
                mConnection.stop()
                setState(
                    CommService.State.ERROR,
                    1
                )
            }
        }
    }

    /**
     * stop connection, release connection resource and report DISCONNECTED
     */
    override fun stop() {
        logger.fine("stop")
        // remove stream handler
        protocol.removeTelegramWriter(writer)

        // close connection
        try {
            if (socket != null) socket!!.close()
        } catch (ex: Exception) {
            logger.severe(ex.message)
        }
        setState(
            CommService.State.DISCONNECTED,
            1
        )
    }

    /**
     * connection poller thread
     */
    override fun run() {
        // Blocks this poller thread until the stream handler's loop ends.
        writer.run()
        // A socket that stop() closed is released already; stopping again would take the shared writer from a
        // connection that replaced this one.
        if (socket?.isClosed != true) stop()
        setState(
            CommService.State.DISCONNECTED,
            1
        )
    }

    // One instance for the whole class, not one per connection.
    companion object {
        /** filter for sending telegrams only  */
        val writer = StreamHandler()
    }
}
