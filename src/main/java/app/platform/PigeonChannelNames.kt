/*
 * Joins a channel name and a suffix by plain concatenation, adding no separator.
 */
package app.platform

object PigeonChannelNames {
    @JvmStatic
    fun concat(name: String, suffix: String) = name + suffix
}
