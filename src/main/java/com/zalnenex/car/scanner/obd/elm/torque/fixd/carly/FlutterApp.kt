/*
 * Records itself as the static instance when created, keeps the locale Dart picked and tells its
 * callback when that locale changes. wrap applies that locale to a base context.
 */
package com.zalnenex.car.scanner.obd.elm.torque.fixd.carly

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The application: holds the locale Dart chose and applies it to the activity's context. */
class FlutterApp : Application() {
    var callback: FlutterAppCallback? = null
    var locale: Locale? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /** The base context in the chosen locale; unchanged while none is chosen. */
    fun wrap(base: Context): Context {
        val locale = locale ?: return base
        // Works on a copy, so the base context's own configuration stays unchanged.
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }

    /** Keeps the locale and lets the activity recreate itself in it. */
    fun updateLocale(languageTag: String) {
        // For example, "en-GB" yields English for the United Kingdom; with no callback set, only
        // the stored locale changes.
        locale = Locale.forLanguageTag(languageTag)
        callback?.invoke()
    }

    companion object {
        var instance: FlutterApp? = null
    }
}
