/*
 * Streams process-variable values from a PvList to Flutter, each as a map of the service id and a
 * converted data map. Construction listens for additions to the list and calls refresh, which
 * subscribes either every data and code item (pid "*") or only those whose element 0 prints as
 * pid, sending each current value. pvChanged then reruns refresh on additions and resends the
 * source on modifications; every send is posted to the main looper.
 */
package app.obd.plugin

import app.json.JsonUtils.Companion.toCodeMap
import app.json.JsonUtils.Companion.toValueMap
import com.fr3ts0n.ecu.EcuCodeItem
import com.fr3ts0n.ecu.EcuDataPv
import com.fr3ts0n.pvs.IndexedProcessVar
import com.fr3ts0n.pvs.PvChangeEvent
import com.fr3ts0n.pvs.PvChangeListener
import com.fr3ts0n.pvs.PvList

class SubscriptionListener(
    val pvList: PvList,
    val serviceId: Int,
    val pid: String,
    eventChannel: DataEventChannel
) : PvChangeListener {

    val watchedVars: MutableList<IndexedProcessVar> = ArrayList()
    private val eventChannel: EventSink = eventChannel
    var subscriberCount = 0

    init {
        pvList.addPvChangeListener(this, PvChangeEvent.PV_ADDED)
        refresh()
    }

    /**
     * Set up watched Vars based on the requested pid and send their values
     */
    fun refresh() {
        var varsList: MutableList<IndexedProcessVar> = ArrayList()
        if (pid == "*") {
            //send all data
            val retKeys = pvList.keys
            for (index in retKeys) {
                try {
                    val pv = pvList[index]
                    if (pv is EcuDataPv) {
                        sendValue(pv)
                        pv.addPvChangeListener(this, PvChangeEvent.PV_MODIFIED)
                    } else if (pv is EcuCodeItem) {
                        sendValue(pv)
                        pv.addPvChangeListener(this, PvChangeEvent.PV_MODIFIED)
                    }
                } catch (e: Exception) {
                }
            }
        } else {

            //only send requested pid
            val retKeys = pvList.keys
            for (index in retKeys) {
                try {
                    val pv = pvList[index]
                    if (pv is EcuDataPv) {
                        // A null element 0 gives null, which never equals the non-null pid.
                        if (this.pid == pv[0]?.toString()){
                            varsList.add(pv)
                        }
                    } else if (pv is EcuCodeItem) {
                        if (this.pid == pv[0]?.toString()){
                            varsList.add(pv)
                        }
                    }
                }catch (e:Exception){

                }
            }

            // Rebuilt each refresh, so it holds exactly the vars matched this time.
            watchedVars.clear()
            watchedVars.addAll(varsList)
            for (pv in watchedVars) {
                // Each PV_ADDED reruns refresh, so a watched var is unsubscribed before
                // subscribing again.
                pv.removePvChangeListener(this)
                pv.addPvChangeListener(this, PvChangeEvent.PV_MODIFIED)
                sendValue(pv)
            }

        }
    }


    /**
     * Send an individual var as an event
     *
     * @param pv to convert and send
     */
    private fun sendValue(pv: IndexedProcessVar) {
        // Other var kinds are not sent; for serviceId 1 the event is {service: 1, data: <converted
        // map>}.
        if (pv is EcuDataPv) {
            val response = mapOf(
                Pair("service", serviceId),
                Pair("data", pv.toValueMap())
            )
            eventChannel.send(response,true)
        } else if (pv is EcuCodeItem) {

            val response = mapOf(
                Pair("service", serviceId),
                Pair("data", pv.toCodeMap())
            )
            eventChannel.send(response,true)
        }
    }

    override fun pvChanged(evt: PvChangeEvent?) {
        // skip if no event
        if (evt == null){
            return
        }

        // An addition may bring new matches, so the whole selection is rebuilt.
        if (evt.type == PvChangeEvent.PV_ADDED) {
            refresh()
        } else if (evt.type == PvChangeEvent.PV_MODIFIED) {
            sendValue(evt.source as IndexedProcessVar)
        }

    }

}
