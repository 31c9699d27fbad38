/*
 * Stands in for many callback interfaces. The integer mode picks the behaviour inside isValid,
 * apply and then, while the other overrides ignore mode and forward straight to a helper. Because
 * mode is fixed at construction, one instance always gives the same validation rule, transform or
 * task continuation. Inputs are cast to the type each mode expects, so pairing a mode with the
 * wrong value type throws ClassCastException instead of returning false. The companion's
 * buildMessage is a plain string builder unrelated to mode.
 */
package app.dispatch

import android.app.ActivityManager
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import com.yandex.mobile.ads.impl.bi1
import com.yandex.mobile.ads.impl.cd0
import com.yandex.mobile.ads.impl.em
import com.yandex.mobile.ads.impl.nr0
import com.yandex.mobile.ads.impl.o62

import com.zipoapps.premiumhelper.PremiumHelper
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.impl.G2_2

import channel.BasicMessageChannelApi
import channel.Reply
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import crash.CrashLogger
import errors.ErrorReplies
import insets.InsetsListener
import insets.WindowInsetsState
import logging.AppLog
import payload.EventPayload
import provision.ValueProvider
import reports.QueuedReport
import supply.ValueSupplier
import transform.PayloadTransformer
import validation.ValueValidator

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.regex.Pattern

class ModalHandler(
    val mode: Int
) : Continuation<Any?, Any?>, PayloadTransformer, ValueSupplier, ComponentFactory<Any>, OnFailureListener,
    ValueValidator, InsetsListener, nr0.a_2, em.a_2, FunctionWithThrowable<Any?, Any?>,
    ValueProvider, BasicMessageChannelApi.MessageHandler {
    /**
     * owner is ignored; only mode is kept.
     */
    constructor(owner: Any?, mode: Int) : this(mode)

    companion object {
        @JvmStatic
        fun buildMessage(
            position: Int,
            prefix: String?,
            input: String?,
            source: String?,
            text: String?
        ): StringBuilder {
            // Joins the parts in the order prefix, input, source, position, text; for position 3,
            // prefix "at ", input "x", source " in " and text "!" the result is "at x in 3!".
            return StringBuilder(prefix)
                .append(input)
                .append(source)
                .append(position)
                .append(text)
        }
    }

    override fun isValid(item: Any?): Boolean {
        // Modes 6 to 9, 15, 18 to 20 and any unlisted mode accept a non-negative Long, so 0 passes
        // and -1 fails.
        when (this.mode) {
            6 -> return item as Long >= 0
            7 -> return item as Long >= 0
            8 -> return item as Long >= 0
            9 -> return item as Long >= 0
            // Mode 10 accepts a letter or underscore followed by letters, digits or underscores,
            // so "_a1" passes and "1a" fails.
            10 -> return Pattern.matches("^[a-zA-Z_][a-zA-Z0-9_]*$", item as String)
            // Modes 11, 13, 14 and 16 accept a Double in the closed range 0.0 to 1.0, so both ends
            // pass and 1.01 fails.
            11 -> {
                val cur = item as Double
                return cur >= 0.0 && cur <= 1.0
            }

            // Mode 12 needs a Double strictly above zero, so 0.0 fails.
            12 -> return item as Double > 0.0
            13 -> {
                val cur = item as Double
                return cur >= 0.0 && cur <= 1.0
            }

            14 -> {
                val cur = item as Double
                return cur >= 0.0 && cur <= 1.0
            }

            15 -> return item as Long >= 0
            16 -> {
                val cur = item as Double
                return cur >= 0.0 && cur <= 1.0
            }

            // Mode 17 is the only Long rule that rejects 0.
            17 -> return item as Long > 0
            18 -> return item as Long >= 0
            19 -> return item as Long >= 0
            20 -> return item as Long >= 0
            else -> return item as Long >= 0
        }
    }

    override fun get(): Any? {
        // This supplier has no value to give, so every call throws.
        throw IllegalStateException()
    }

    override fun create(source: ComponentContainer): Any? {
        return FirebaseSessionsRegistrar.b(source)
    }

    override fun apply(t: Any?): Any? {
        when (this.mode) {
            // Mode 1 serializes the payload to bytes with the shared encoder; every other mode
            // passes the argument to a helper as an ActivityManager.
            1 -> {
                val payload = t as EventPayload
                val encoder = Encoders.encoder
                val stream = ByteArrayOutputStream()
                try {
                    encoder.encode(payload, stream)
                } catch (e: IOException) {
                    // an in-memory stream does not fail on write
                }
                // The catch does not clear the stream, so any bytes written before an encode
                // failure are still returned.
                return stream.toByteArray()
            }

            else -> return G2_2.c(t as ActivityManager)
        }
    }

    override fun onMessage(message: Any?, result: Reply) {
        // An exception from hasActivePurchase leaves onMessage unwrapped, because it happens
        // before the Result is built.
        val hasActivePurchase =
            PremiumHelper.getInstance().billing.hasActivePurchase()
        val error = Result.success(hasActivePurchase).exceptionOrNull()
        if (error != null) {
            // On the normal path the reply is a one-element list holding the purchase flag.
            result.reply(ErrorReplies.wrap(error))
        } else result.reply(listOf(hasActivePurchase))
    }

    override fun onApplyInsets(view: View?, windowInsets: WindowInsetsState?): WindowInsetsState? {
        return cd0.b(view, windowInsets)
    }

    override fun fromBundle(bundle: Bundle): em {
        return o62.a_2.b(bundle)
    }

    override fun onFailure(e: Exception) {
        // The tag is set on the root logger just before the error call, so the failure is logged
        // under PremiumHelper.
        val forest = AppLog.root
        forest.tag("PremiumHelper")
        forest.error(e)
    }

    override fun then(task: Task<Any?>): Any? {
        when (this.mode) {
            // Mode 0 ignores the task and returns 403, whether the task succeeded or not.
            0 -> return 403

            else -> {
                // For other modes, a successful task means the report was queued, so its file is
                // deleted.
                if (task.isSuccessful) {
                    val report = task.result as QueuedReport
                    val message =
                        "Crashlytics report successfully enqueued to DataTransport: " + report.identifier()
                    val logger = CrashLogger.instance
                    logger.debug(message)
                    val reportFile = report.reportFile()
                    if (reportFile.delete()) {
                        logger.debug("Deleted report file: " + reportFile.path)
                    } else {
                        logger.warn(
                            "Crashlytics could not delete report file: " + reportFile.path,
                            null
                        )
                    }
                    // The result is true even when deletion fails; a failed deletion only logs a
                    // warning.
                    return true
                }
                // A failed task leaves the report file in place, logs the task's exception and
                // returns false.
                Log.w(
                    "FirebaseCrashlytics",
                    "Crashlytics report could not be enqueued to DataTransport",
                    task.exception
                )
                return false
            }
        }
    }

    override fun invoke(player: Any?) {
        (player as bi1.b_2).onRenderedFirstFrame()
    }
}
