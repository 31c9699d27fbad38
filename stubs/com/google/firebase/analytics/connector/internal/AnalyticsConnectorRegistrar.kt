// Stand-in for Firebase's analytics connector registrar: its factory builds the connector from the container.
package com.google.firebase.analytics.connector.internal

import android.content.Context
import com.google.firebase.components.ComponentContainer

class AnalyticsConnectorRegistrar {
    class Connector(val context: Context?)

    companion object {
        @JvmStatic
        fun zza(container: ComponentContainer): Any? = Connector(container.get(Context::class.java))
    }
}
