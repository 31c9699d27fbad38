package app.obd.plugin

import android.content.Context
import android.os.Handler
import com.fr3ts0n.ecu.prot.obd.ElmProt
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Base Class for ELM communications service
 * This class provides the interface for the communication protocol.
 * It performs the callback notifications for connection status changes
 */
abstract class CommService(
    context: Context,
    handler: ObdPlugin.MessageHandler
) {
    /**
     * Registered message handler to be notified on status changes
     */
    val handler: Handler

    /**
     * Set the actual service connection state and notify the caller about the state change.
     * @param state the new state of the service
     * @param what Code that shall be delivered with the notification
     */
    @Synchronized
    fun setState(state: State, what: Int) {
        // do nothing on equal state
        if (this.state == state) return

        // notify changed state
        logger.log(Level.FINE, "setState() ${this.state} -> $state")
        this.state = state
        // The new state is the message object and what is its code; equal states returned above,
        // so each change notifies once.
        handler.obtainMessage(what, state).sendToTarget()
    }

    /**
     * Actual service connection state
     */
    var state: State

    /**
     * Stop all service activities i.e. terminate and release all resource allocations.
     */
    abstract fun stop()

    enum class State {
        /** disconnected state  */
        DISCONNECTED,

        /** still connecting  */
        CONNECTING,

        /** connected state  */
        CONNECTED,

        /** error state  */
        ERROR
    }

    /**
     * Members here are shared by every subclass instance, so all connections use the same
     * protocol.
     */
    companion object {
        /**
         * Protocol instance
         * provided for all derived classes as ONE INSTANCE
         */
        val protocol = ElmProt()
        val logger: Logger =
            Logger.getLogger(CommService::class.qualifiedName!!)
    }

    /**
     * Constructor
     * @param context current context
     * @param handler Handler to deliver the Messages to
     */
    init {
        this.handler = handler
        // Every service starts DISCONNECTED, so a first setState(DISCONNECTED, ...) sends no
        // message.
        state = State.DISCONNECTED
    }
}
