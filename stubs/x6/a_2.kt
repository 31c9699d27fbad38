// Stand-in for Zipo Apps' remote-config reader: a Long value, else the default.
package x6

import com.zipoapps.premiumhelper.d_2

class a_2 {
    object a_3 {
        @JvmStatic
        fun a(config: d_2.RemoteConfig, key: String, default: Long): Long = config.getLong(key, default)
    }
}
