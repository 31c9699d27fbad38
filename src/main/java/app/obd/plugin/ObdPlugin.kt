/*
 * Bridges a Flutter method channel to an OBD protocol engine reached through the static
 * CommService.protocol, for a demo mode or a live Bluetooth or Wi-Fi adapter link. Method calls
 * from Dart switch modes, open connections and add or remove reference-counted data subscriptions.
 * Protocol property changes come back through propertyChange and go out to Dart on event channels.
 * Connection and adapter state changes are posted to a main-looper handler before they reach the
 * state channel. Whenever the service changes, and on each connect or ECU detection, all
 * subscriptions are torn down and rebuilt against the protocol's fresh state.
 */
package app.obd.plugin

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.json.JsonUtils
import app.terminal.TerminalListener
import com.fr3ts0n.ecu.Conversions
import com.fr3ts0n.ecu.EcuCodeItem
import com.fr3ts0n.ecu.EcuConversions
import com.fr3ts0n.ecu.EcuDataItem
import com.fr3ts0n.ecu.EcuDataItems
import com.fr3ts0n.ecu.EcuDataPv
import com.fr3ts0n.ecu.prot.obd.ElmProt
import com.fr3ts0n.ecu.prot.obd.ObdProt
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.logging.Level

/**
 * Registered as a property change listener on the protocol only while a demo or live session runs;
 * disconnect removes it again.
 */
class ObdPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, PropertyChangeListener {
    /**
     * Current session mode; setState returns early when asked for the mode already held.
     */
    private var mode: Mode = Mode.NONE
    /**
     * Live connection, or null in demo and idle modes; propertyChange uses this null check to tell
     * demo status events from live ones.
     */
    private var commService: CommService? = null
    private lateinit var context: Context
    private lateinit var methodChannel: MethodChannel
    internal lateinit var dataEventChannel: DataEventChannel
    private lateinit var nrcEventChannel: NrcEventChannel
    private lateinit var stateEventChannel: StateEventChannel
    private lateinit var ecuEventChannel: EcuEventChannel
    private lateinit var numCodesEventChannel: NumCodesEventChannel
    /**
     * Subscriptions keyed by OBD service number, with at most one SubscriptionListener per pid in
     * each list, each carrying a subscriber count.
     */
    private val listeners: MutableMap<Int, ArrayList<SubscriptionListener>> = hashMapOf()
    /**
     * Last service passed to setService; 0 means none, and an ECU detection then falls back to
     * service 1.
     */
    private var service: Int = 0
    private val handler = MessageHandler()
    /**
     * Runs on the main looper, so event channel sends happen on the platform thread whichever
     * thread posted the message. what 1 carries a connection state, what 2 an adapter state, both
     * as CommService.State.
     */
    inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // connection state change
                1 -> {
                    val state = msg.obj as CommService.State
                    when (state) {
                        CommService.State.CONNECTED -> {
                            // On connect the protocol is reset and its service is applied again,
                            // so existing subscriptions are re-registered against the fresh state.
                            // Both under the protocol's lock, so an ECU detected in between does not
                            // have its service overwritten by the one read before.
                            val protocol = CommService.protocol
                            synchronized(protocol) {
                                protocol.reset()
                                setService(protocol.getService())
                            }
                        }
                        // Service 0 tears down and rebuilds the subscriptions like any other
                        // service change, and clears the terminal listener.
                        CommService.State.DISCONNECTED -> {
                            setService(0)
                        }
                        else -> { }
                    }
                    // The state channel receives the enum ordinal, so Dart depends on the order of
                    // CommService.State.
                    stateEventChannel.send(mapOf("state" to state.ordinal), false)
                }
                // ELM state change
                2 -> {
                    stateEventChannel.send(mapOf("state" to (msg.obj as CommService.State).ordinal), false)
                }
                else -> { }
            }
        }
    }

    /**
     * value is the integer Dart passes to setMode; NONE 0, DEMO 1, LIVE 2.
     */
    enum class Mode(val value: Int) {
        NONE(0),
        DEMO(1),
        LIVE(2),
    }

    /**
     * Creates the method channel and all event channels; every later call needs these lateinit
     * fields set here first.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.context = flutterPluginBinding.applicationContext
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.xappify.plugin/obd2")
        methodChannel.setMethodCallHandler(this)
        stateEventChannel = StateEventChannel(flutterPluginBinding)
        dataEventChannel = DataEventChannel(flutterPluginBinding)
        ecuEventChannel = EcuEventChannel(flutterPluginBinding)
        numCodesEventChannel = NumCodesEventChannel(flutterPluginBinding)
        nrcEventChannel = NrcEventChannel(flutterPluginBinding)
    }

    /**
     * Ends any running session, which also stops a live connection and removes the protocol
     * listener.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        setState(Mode.NONE)
    }

    /**
     * Dispatches by method name. Only ClassCastException becomes an OBD2_METHOD_ERR result here; a
     * missing argument read with !! throws NullPointerException, which is not caught in this
     * method.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == null) {
            result.notImplemented()
            return
        }
        try {
            when (call.method) {
                "setFreezeFrameId" -> {
                    // Arguments arrive as Number and go through toInt, so both Integer and Long
                    // values from Dart are accepted.
                    val frameId = call.argument<Number>("frameId")!!.toInt()
                    CommService.protocol.setFreezeFrame_Id(frameId)
                    result.success(null)
                }
                "setLocale" -> {
                    setLocale(call, result)
                }
                "setEcuAddress" -> {
                    val protocol = CommService.protocol
                    val ecuAddress = call.argument<Number>("ecuAddress")!!
                    protocol.setEcuAddress(ecuAddress.toInt())
                    result.success(null)
                }
                "setMode" -> {
                    // A missing mode means 0; first throws NoSuchElementException for a value that
                    // matches no Mode, for example 5.
                    val mode = call.argument<Int>("mode") ?: 0
                    val modeEnum = Mode.values().first {
                        it.value == mode
                    }
                    setState(modeEnum)
                    result.success(null)
                }
                "setUnit" -> {
                    val unit = call.argument<Int>("unit")
                    // Sets the conversion system globally for every EcuDataItem; a missing
                    // argument selects 0.
                    EcuDataItem.cnvSystem = unit ?: 0
                    result.success(null)
                }
                "connectBluetooth" -> {
                    val identifier = call.argument<String>("identifier")!!
                    connectBluetooth(identifier, result)
                }
                "connectWifi" -> {
                    val host = call.argument<String>("host")!!
                    val port = call.argument<Number>("port")!!.toInt()
                    connectWifi(host, port, result)
                }
                "getPIDs" -> {
                    // Supported PIDs are queried from the protocol only while the shared list is
                    // still empty, so later calls return the cached list.
                    if (ObdProt.PidPvs.isEmpty()) {
                        CommService.protocol.getSupportedPids(1, ObdProt.PidPvs)
                    }
                    result.success(
                        JsonUtils.pvListToMaps(ObdProt.PidPvs)
                    )
                }
                "setService" -> {
                    // Unlike the listener calls, a missing service here means 0 rather than an
                    // exception.
                    val serviceValue = call.argument<Int>("service")
                    setService(serviceValue ?: 0)
                    result.success(null)
                }
                "registerServiceListener" -> {
                    val serviceValue = call.argument<Number>("service")!!.toInt()
                    val pid = call.argument<String>("pid")!!
                    registerServiceListener(serviceValue, pid)
                    result.success(null)
                }
                "unregisterServiceListener" -> {
                    val serviceValue = call.argument<Number>("service")!!.toInt()
                    val pid = call.argument<String>("pid")!!
                    // Not forced, so this only lowers the count while other subscribers of the
                    // same pid remain.
                    unregisterServiceListener(serviceValue, pid, false)
                    result.success(null)
                }
                "setLogEnabled" -> {
                    val isEnabled = call.argument<Boolean>("isEnabled")!!
                    CommService.protocol.setLogEnabled(isEnabled)
                    result.success(null)
                }
                "getLogs" -> {
                    // Returns paths of files in the app's files directory that ObdLogFilter
                    // accepts.
                    val logs = listLogFiles()
                    result.success(logs)
                }
                "sendCommand" -> {
                    sendCommand(call, result)
                }
                "disconnect" -> {
                    setState(Mode.NONE)
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (e: ClassCastException) {
            result.error("OBD2_METHOD_ERR", e.localizedMessage, null)
            return
        }
    }

    /**
     * Rebuilds the data item table, known codes and conversions for the requested locale; any
     * failure, including a missing argument, falls back to the device default locale, and Dart
     * always gets success.
     */
    private fun setLocale(call: MethodCall, result: MethodChannel.Result) {
        try {
            val language = call.argument<String>("language")!!
            val country = call.argument<String>("country")!!
            val locale = Locale(language, country)
            ObdProt.dataItems = EcuDataItems(locale)
            ObdProt.knownCodes = EcuConversions.codeList
            Conversions.update(locale)
        } catch (e: Exception) {
            e.printStackTrace()
            // reset to default locale
            val locale = Locale.getDefault()
            ObdProt.dataItems = EcuDataItems(locale)
            ObdProt.knownCodes = EcuConversions.codeList
            Conversions.update(locale)
        }
        result.success(null)
    }

    /**
     * Sends the raw string from Dart to the adapter as one telegram; any exception is reported as
     * OBD2_METHOD_ERR.
     */
    private fun sendCommand(call: MethodCall, result: MethodChannel.Result) {
        try {
            val command = call.argument<String>("value")!!
            CommService.protocol.sendTelegram(command.toCharArray())
            result.success(null)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error("OBD2_METHOD_ERR", e.localizedMessage, null)
        }
    }

    /**
     * Changes the session mode; both branches disconnect first, so switching modes always ends the
     * previous link.
     */
    private fun setState(mode: Mode) {
        if (this.mode == mode) return
        this.mode = mode
        when (mode) {
            // The demo has no CommService, so a CONNECTED message is posted to the handler by
            // hand; handling it resets the protocol and reapplies the service before DemoRunnable
            // is posted.
            Mode.DEMO -> {
                disconnect()
                CommService.protocol.addPropertyChangeListener(this)
                handler.obtainMessage(1, CommService.State.CONNECTED).sendToTarget()
                handler.post(DemoRunnable())
            }
            else -> {
                // Leaving a demo stops it and posts DISCONNECTED, which resets the service to 0
                // and tells Dart.
                if (ElmProt.runDemo) {
                    ElmProt.runDemo = false
                    handler.obtainMessage(1, CommService.State.DISCONNECTED).sendToTarget()
                }
                disconnect()
            }
        }
    }

    /**
     * Starts a live Bluetooth connection to the device with the given address; the result is
     * success once the connect thread starts, not once the link is up.
     */
    private fun connectBluetooth(identifier: String, result: MethodChannel.Result) {
        // Switching to LIVE disconnects a previous connection; an already LIVE one is disconnected here.
        if (mode == Mode.LIVE) disconnect()
        setState(Mode.LIVE)
        val protocol = CommService.protocol
        protocol.addPropertyChangeListener(this)
        updateLogPath()
        // Throws IllegalArgumentException when identifier is not a valid Bluetooth address, which
        // onMethodCall does not catch.
        val bluetoothAdapter = (context.getSystemService(
            Context.BLUETOOTH_SERVICE
        ) as BluetoothManager).adapter
        val device = bluetoothAdapter.getRemoteDevice(identifier)

        // Initialize the BluetoothConnection to perform bluetooth connections
        val connection = BluetoothConnection(context, handler)

        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.cancelDiscovery()

        // Wires both directions: the protocol writes telegrams through the shared writer, and the
        // writer passes incoming data to the protocol.
        protocol.addTelegramWriter(
            BluetoothConnection.writer
        )
        BluetoothConnection.writer.setMessageHandler(
            protocol
        )
        // A fresh connection starts with no threads, so these cancel steps only act if state was
        // already CONNECTING.
        synchronized(connection) {
            CommService.logger.log(Level.FINE, "connect to: $device")
            // cancel any thread attempting a connection
            if (connection.state == CommService.State.CONNECTING) {
                connection.connectThread?.cancel()
                connection.connectThread = null
            }
            // cancel any thread currently running a connection
            connection.connectedThread?.cancel()
            connection.connectedThread = null
            // Reported with message code 1, the same what the handler treats as a connection state
            // change.
            connection.setState(CommService.State.CONNECTING, 1)
            val connectThread = connection.ConnectThread(device)
            connection.connectThread = connectThread
            connectThread.start()
        }

        // Stored after the connect thread starts, so status events that arrive before this line
        // are handled as the null case in propertyChange.
        commService = connection
        result.success(null)
    }

    /**
     * Same flow as connectBluetooth but over TCP to host and port; only the incoming direction of
     * the writer is wired to the protocol here.
     */
    private fun connectWifi(host: String, port: Int, result: MethodChannel.Result) {
        if (mode == Mode.LIVE) disconnect()
        setState(Mode.LIVE)
        val protocol = CommService.protocol
        protocol.addPropertyChangeListener(this)
        updateLogPath()
        val connection = WifiConnection(context, handler)

        WifiConnection.writer.setMessageHandler(
            protocol
        )
        // initiate connect thread
        connection.ConnectThread(connection, host, port).start()

        commService = connection
        result.success(null)
    }

    /**
     * Asks the adapter to sleep and waits 100 ms before the connection stops; an interrupted wait
     * is only logged and teardown continues.
     */
    private fun disconnect() {
        try {
            CommService.protocol.goToSleep()
            Thread.sleep(100, 0)
        } catch (e: InterruptedException) {
            CommService.logger.log(Level.FINER, e.localizedMessage)
        }
        CommService.protocol.removePropertyChangeListener(this)
        if (commService != null) {
            commService!!.stop()
            commService = null
        }
    }

    /**
     * Applies a service to the protocol and rebuilds every subscription while keeping its
     * subscriber count. Example: pid "0C" with count 3 is removed by the forced unregister (count
     * 2), then registered 3 times, where the first call creates a listener at count 1 and the next
     * two raise it to 3.
     */
    @Throws(ClassCastException::class)
    private fun setService(newService: Int) {
        this.service = newService
        CommService.protocol.setService(newService, true)
        if (listeners.isNotEmpty()) {
            listeners.forEach { entry ->
                // duplicate list
                val list = arrayListOf(*entry.value.toTypedArray())
                // Iterates a copy because the forced unregister removes entries from the original
                // list.
                list.forEach  {
                    unregisterServiceListener(it.serviceId, it.pid, true)
                }
                // The forced unregister took one off each count: register once for every subscriber.
                list.forEach  { listener ->
                    repeat(listener.subscriberCount + 1) { registerServiceListener(listener.serviceId, listener.pid) }
                }
            }
        }
        // Only service 11 gets a terminal listener; any other service clears it.
        if (newService == 11) {
            CommService.protocol.setTerminalListener(TerminalListener(this, 4))
        } else {
            CommService.protocol.setTerminalListener(null)
        }
    }

    /**
     * Adds one subscriber for a pid under a service. A pid already present only has its count
     * raised; otherwise a listener is made over the list for that service, with services 1 and 2
     * sharing PidPvs.
     */
    private fun registerServiceListener(service: Int, pid: String) {
        val serviceListeners = listeners[service]
        val index = serviceListeners?.indexOfFirst {
            it.pid == pid
        }
        if (index != null && index > -1) {
            listeners[service]!![index].subscriberCount++
            return
        }
        val listener = when (service) {
            0x01, 0x02 -> {
                SubscriptionListener(ObdProt.PidPvs, service, pid, dataEventChannel)
            }
            0x03 -> {
                SubscriptionListener(ObdProt.tCodes, service, pid, dataEventChannel)
            }
            0x09 -> {
                SubscriptionListener(ObdProt.VidPvs, service, pid, dataEventChannel)
            }
            else -> {
                // Services other than 1, 2, 3 and 9 are ignored without error, so nothing is
                // stored and no pid is fixed.
                return
            }
        }
        if (listeners[service] == null) {
            listeners[service] = arrayListOf()
        }
        // A new listener starts at count 1, matching the single call that created it.
        listener.subscriberCount++
        listeners[service]?.add(listener)
        ObdProt.registerFixedPidCode(pid)
    }

    /**
     * Removes one subscriber; the listener is detached only when its count reaches 0 or force is
     * set. An unknown service or pid does nothing.
     */
    private fun unregisterServiceListener(service: Int, pid: String, force: Boolean) {
        val serviceListeners = listeners[service]
        val index = serviceListeners?.indexOfFirst {
            it.pid == pid
        }
        if (index != null && index > -1) {
            val listener = listeners[service]!![index]
            // The count drops even when forced, which is why setService registers count plus one
            // times afterwards.
            val count = --listener.subscriberCount
            if (!force && count > 0) {
                // do not actually unregister if count > 0 and not forced
                return
            }
            listeners[service]?.removeAt(index)
            // The listener is detached from the list, from each watched variable and, for the "*"
            // wildcard, from every item in the list, so no path is left that could still fire it.
            listener.pvList.removePvChangeListener(listener)
            for (pv in listener.watchedVars) {
                pv.removePvChangeListener(listener)
            }
            if (listener.pid == "*") {
                for (key in listener.pvList.keys) {
                    try {
                        val item = listener.pvList[key]
                        when (item) {
                            is EcuDataPv -> item.removePvChangeListener(
                                listener
                            )
                            is EcuCodeItem -> item.removePvChangeListener(
                                listener
                            )
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            // Paired with registerFixedPidCode when the listener was created.
            ObdProt.unregisterFixedPidCode(pid)
        }
    }

    /**
     * listFiles returns null when the directory cannot be read; that case yields an empty list.
     */
    private fun listLogFiles(): List<String> {
        return context.filesDir.listFiles(ObdLogFilter())?.map {
            it.path
        } ?: listOf()
    }

    /**
     * Routes protocol property changes; newValue and oldValue are cast to the type each property
     * is known to carry.
     */
    override fun propertyChange(event: PropertyChangeEvent?) {
        if (event == null) return
        when (event.propertyName) {
            "status" -> when (commService) {
                // handle message for ObdProt
                null -> {
                    // Demo case: adapter states go to the handler as what 2, which forwards them
                    // to the state channel without touching the service.
                    when (event.newValue as ElmProt.STAT) {
                        ElmProt.STAT.DISCONNECTED -> {
                            handler.obtainMessage(2, CommService.State.DISCONNECTED).sendToTarget()
                        }
                        ElmProt.STAT.CONNECTING -> {
                            handler.obtainMessage(2, CommService.State.CONNECTING).sendToTarget()
                        }
                        ElmProt.STAT.CONNECTED -> {
                            handler.obtainMessage(2, CommService.State.CONNECTED).sendToTarget()
                        }
                        // Reapplies the current service, or service 1 if none is set, so
                        // subscriptions are rebuilt for the detected ECU.
                        ElmProt.STAT.ECU_DETECTED -> {
                            setService(if(service != 0) service else 1)
                        }
                        ElmProt.STAT.BUSERROR,
                        ElmProt.STAT.DATAERROR,
                        ElmProt.STAT.RXERROR,
                        ElmProt.STAT.ERROR -> {
                            handler.obtainMessage(2, CommService.State.ERROR).sendToTarget()
                        }
                        else -> { }
                    }
                }
                else -> {
                    // Live case: the connection object receives the state with code 2, matching
                    // the handler's adapter state branch.
                    when (event.newValue as ElmProt.STAT) {
                        ElmProt.STAT.DISCONNECTED -> {
                            commService!!.setState(CommService.State.DISCONNECTED, 2)
                        }
                        ElmProt.STAT.CONNECTING -> {
                            commService!!.setState(CommService.State.CONNECTING, 2)
                        }
                        ElmProt.STAT.CONNECTED -> {
                            commService!!.setState(CommService.State.CONNECTED, 2)
                        }
                        ElmProt.STAT.ECU_DETECTED -> {
                            setService(if(service != 0) service else 1)
                        }
                        ElmProt.STAT.BUSERROR,
                        ElmProt.STAT.DATAERROR,
                        ElmProt.STAT.RXERROR,
                        ElmProt.STAT.ERROR -> {
                            commService!!.setState(CommService.State.ERROR, 2)
                        }
                        else -> { }
                    }
                }
            }
            "numCodes" -> {
                // Sent with true as the second argument, as all the property events here are,
                // while handler state events use false.
                numCodesEventChannel.send(mapOf("numCodes" to (event.newValue as Int)), true)
            }
            "ecuaddr" -> {
                // A single address is not forwarded, so Dart hears only when more than one ECU
                // answers.
                val addresses = event.newValue as Set<*>
                if (addresses.size > 1) {
                    // only send if more than one address
                    ecuEventChannel.send(addresses.toList(), true)
                }
            }
            "NRC" -> {
                // The NRC event carries the code object in oldValue and its text in newValue.
                val nrc = event.oldValue as ObdProt.NRC
                val message = event.newValue as String
                // Only NOTIFY, WARN and ERROR reach Dart; any other disposition is dropped.
                when (nrc.disp) {
                    ObdProt.NRC.DISP.NOTIFY,
                    ObdProt.NRC.DISP.WARN,
                    ObdProt.NRC.DISP.ERROR -> {
                        nrcEventChannel.send(mapOf("disp" to nrc.disp.ordinal, "message" to message), true)
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * Builds one log path per calendar day in the app's files directory, so connections on the
     * same day share the same path.
     */
    private fun updateLogPath() {
        // Get current date
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(Calendar.getInstance().time)
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        CommService.protocol.setLogPath("${context.filesDir.path}/obd_log_$date.txt")
    }
}
