/*
 * Casts target to the object each callback needs and forwards the callback's argument to it.
 * onMessage is the only method that branches on mode. It serves three channel messages: a path
 * lookup that replies at once, a trigger that starts a happy-moment task and replies without
 * waiting, and a call that runs on a background thread pool and replies later through a completion
 * listener. The remaining callbacks start a messaging sync, snapshot a store, chain a report call,
 * and hand over a native crash component.
 */
package app.dispatch

import android.util.Log

import com.applovin.impl.g4_2
import com.applovin.impl.h3_2
import com.applovin.impl.j3_2
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging

import com.zipoapps.premiumhelper.PremiumHelper
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.impl.b6_2
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import channel.BasicMessageChannelApi
import channel.Reply
import components.TaggedJob
import convert.Conversion
import crash.NativeComponent
import crash.NativeComponentHolder
import deferral.ComponentProvider
import deferral.DeferredComponent
import errors.ErrorReplies
import guard.SyncGuard
import hostapi.GeneratedApi
import hostapi.PluginImpl
import hostapi.ReplyResult
import kotlinx.coroutines.launch
import lifecycle.ActivityUtils
import listeners.TaggedCompleteListener
import logging.AppLog
import premium.HappyMomentTask
import reports.PendingReportCall
import storage.EventStore

import java.util.ArrayList

class TaggedListener(
    val target: Any?,
    val mode: Int
) : OnSuccessListener<Any?>, Conversion.Step, SyncGuard.GuardedWork, DeferredComponent.Handler,
    Continuation<Any?, Any?>, g4_2.b_2, h3_2.a_2, ActivationBarrierCallback,
    BasicMessageChannelApi.MessageHandler {
    override fun onSuccess(result: Any?) {
        val firebaseMessaging = target as FirebaseMessaging
        val scheduler = result as SyncScheduler
        // A sync is only scheduled when f.a() holds and the queue is not empty. running is read
        // under the scheduler's lock, and scheduleSync(0L) is skipped while a sync is running.
        if (firebaseMessaging.f.a() && scheduler.queue.peek() != null) {
            val running: Boolean
            synchronized(scheduler) { running = scheduler.running }
            if (!running) scheduler.scheduleSync(0L)
        }
    }

    override fun execute(): Any? {
        // Runs as guarded work and returns the store's snapshot as its result.
        return (target as EventStore).snapshot()
    }

    override fun a(value: Any?): Any? {
        return j3_2.c(target as Long, value as Long)
    }

    override fun a(flag: Boolean, value: Any?, extra: Any?) {
        g4_2.d(target as g4_2.a_2, flag, value, extra)
    }

    override fun onMessage(message: Any?, result: Reply) {
        when (this.mode) {
            8 -> {
                val pathProvider = target as io.flutter.plugins.pathprovider.a_2.b_2
                var response = ArrayList<Any?>()

                // The first element is the directory type, which may be null; the reply is a
                // one-element list with the lookup's result, or the wrapped error list if the
                // lookup throws.
                val pigeon_mapList = message as ArrayList<*>
                val arg_type =
                    pigeon_mapList[0] as io.flutter.plugins.pathprovider.a_2.d_2?

                try {
                    response.add(0, (pathProvider as io.flutter.plugins.pathprovider.b_2).b(arg_type))
                } catch (exception: Throwable) {
                    response =
                        io.flutter.plugins.pathprovider.a_2.a(exception)
                }
                result.reply(response)
                return
            }

            9 -> {
                val activity = target as MainActivity
                val args = message as List<Any?>
                // The count arrives from the channel as a Long and is narrowed to Int, so values
                // outside the Int range wrap; for example 4294967301 becomes 5.
                val skippedExchanges = (args[0] as Long).toInt()

                AppLog.root.log("onHappyMoment: Activity=%s", "MainActivity")
                val instance = PremiumHelper.getInstance()
                // The flag is set before the task is launched, so from this point other code sees
                // a happy moment as in progress.
                instance.ads.happyMomentInProgress = true
                val lifecycleScope = ActivityUtils.lifecycleScope(activity)
                lifecycleScope.launch(block = HappyMomentTask(skippedExchanges, instance, activity, null))

                // The reply does not wait for HappyMomentTask. It only reflects
                // Unit.
                val error = Result.success(Unit).exceptionOrNull()
                if (error != null) {
                    result.reply(ErrorReplies.wrap(error))
                } else result.reply(listOf(null))
            }

            else -> {
                val api = target as GeneratedApi.HostApi

                val response = ArrayList<Any?>()
                // ReplyResult pairs the response list with the channel reply, so the completion
                // listener can fill in and send the answer after the background job finishes.
                val wrapped = ReplyResult(response, result)

                val plugin = api as PluginImpl
                val taskCompletionSource = TaskCompletionSource<Any?>()
                // The job runs on the cached thread pool and completes taskCompletionSource; the
                // reply is sent from the completion listener, so onMessage returns before any
                // reply goes out.
                FlutterFirebasePlugin.cachedThreadPool.execute(TaggedJob(9, plugin, taskCompletionSource))
                taskCompletionSource.task
                    .addOnCompleteListener(TaggedCompleteListener(wrapped, 8))
                return
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // The incoming task is ignored and the pending call's own result is returned, so this
        // continuation runs after the previous task whatever its outcome.
        return (target as PendingReportCall).call()
    }

    override fun onWaitFinished() {
        b6_2.a(target as b6_2)
    }

    override fun onAvailable(provider: ComponentProvider) {
        val crashlyticsNativeComponent = target as NativeComponentHolder
        // The debug line is written only when debug logging is enabled for this tag; the component
        // is stored either way.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d(
                "FirebaseCrashlytics",
                "Crashlytics native component now available.",
                null
            )
        }
        // provider.get() must yield a NativeComponent, or the cast throws and nothing is stored.
        crashlyticsNativeComponent.component.set(provider.get() as NativeComponent)
    }
}
