/*
 * Robolectric tests in which each test drives one family of the mode-numbered dispatch classes,
 * imported under short aliases, against stub targets. Side effects are counted in runs. box
 * resolves any requested type by casting the application context. done builds an already finished
 * Task holding a value or an exception, and TaskService exposes its task source so a test can
 * complete it.
 */
package app.dispatch

import android.content.*
import android.os.*
import android.view.View
import app.dispatch.ChannelMessageHandler as CMH
import app.dispatch.ModalHandler as MH
import app.dispatch.TaggedCallback as TC
import app.dispatch.TaggedListener as TL
import app.dispatch.TaggedRunnable as TR
import com.applovin.impl.*
import com.applovin.impl.sdk.*
import com.applovin.impl.privacy.cmp.a_2 as Cmp
import com.google.android.gms.ads.*
import com.google.android.gms.tasks.*
import com.google.firebase.components.ComponentContainer
import com.google.firebase.messaging.FirebaseMessaging
import com.vungle.ads.*
import com.yandex.mobile.ads.impl.*
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import crash.*
import io.flutter.plugins.pathprovider.*
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import storage.EventStore
import trail.*

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    // A type the context cannot be cast to throws ClassCastException instead of returning null.
    private val box = object : ComponentContainer { override fun <T> get(type: Class<T>): T? = type.cast(ctx) }
    // JUnit makes a new instance for each test, so runs starts at zero in every test and counts
    // only that test's callbacks.
    private var runs = 0
    private val count = Runnable { runs++ }
    private fun done(value: Any?, e: Exception? = null) =
        TaskCompletionSource<Any?>().apply { if (e == null) setResult(value) else setException(e) }.task

    class TaskService : IntentTaskService() {
        val source = TaskCompletionSource<Any?>()
        override fun handleIntent(intent: Intent) = source.task
    }

    @Test
    fun modalHandlerRules() {
        val ok = { mode: Int, items: List<Any> -> items.map { MH(mode).isValid(it) } }
        // For these modes 0 passes and -1 fails; mode 17, by contrast, rejects 0 and accepts 1.
        for (m in listOf(6, 7, 8, 9, 15, 18, 19, 20, 99)) assertEquals(listOf(true, false), ok(m, listOf(0L, -1L)))
        assertEquals(listOf(false, true), ok(17, listOf(0L, 1L)))
        assertEquals(listOf(true, false, false), ok(10, listOf("_a1", "1a", "")))
        val unit = listOf(-.1, 0.0, 1.0, 1.1)
        // These modes accept 0.0 and 1.0 and reject values just outside them; mode 12 rejects 0.0
        // but accepts 0.1.
        for (m in listOf(11, 13, 14, 16)) assertEquals(listOf(false, true, true, false), ok(m, unit))
        assertEquals(listOf(false, true), ok(12, listOf(0.0, 0.1)))
        assertEquals("abc3d", MH.buildMessage(3, "a", "b", "c", "d").toString())
    }

    @Test
    fun modalHandlerCallbacks() {
        val h = MH(0)
        assertThrows(IllegalStateException::class.java) { h.get() }
        h.create(box)
        assertEquals("{\"a\":1}", String(MH(1).apply(payload.EventPayload(mapOf("a" to 1))) as ByteArray))
        h.apply(ctx.getSystemService(android.app.ActivityManager::class.java))
        h.onApplyInsets(null, null)
        h.fromBundle(Bundle())
        h.onFailure(Exception())
        assertEquals(403, h.then(done(0)))
        // The temp file backs the queued report, and it must be gone by the final check.
        val file = java.io.File.createTempFile("rep", null)
        assertEquals(true, MH(1).then(done(reports.QueuedReport("r", file))))
        assertEquals(false, MH(1).then(done(null, Exception())))
        // The invoke target counts in runs, so the check below expects exactly one run.
        h.invoke(bi1.b_2 { runs++ })
        assertTrue(!file.exists() && runs == 1)
    }

    @Test
    fun taggedCallbackCallbacks() {
        val service = Robolectric.buildService(TaskService::class.java).create().get()
        service.onStartCommand(Intent(), 0, 1)
        // Completing the only started task must make the service stop itself for start id 1.
        service.source.setResult(null)
        assertTrue(shadowOf(service).isStoppedBySelf)
        val uploader = upload.EventUploader(EventStore())
        TC(0, uploader, listOf(1)).execute()
        assertEquals(listOf(1), uploader.store.snapshot())
        // Each pair drives the same target with a different mode; the callback counts only when it
        // receives the very argument given, compared by identity.
        for ((arg, mode) in listOf("d" to 7, sh1() to 8, vh1() to 0))
            TC(mode, ed.a_2(), arg).invoke(ed { _, v -> if (v === arg) runs++ })
        TC(0, com.google.firebase.remoteconfig.internal.c_2(mapOf()), HashMap<String, String>()).then(done(0))
        TC(0, n00.c_2(), "en").a(0, l52("en"), intArrayOf(4))
        TC(0, m_2(), k_2()).a(com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity())
        TC(0, q6_2(), k_2()).a(d2_2(), j2_2())
        TC(0, Cmp(), Cmp.a_3 { runs++ }).onConsentFormLoadSuccess(object : com.google.android.ump.ConsentForm {})
        // The three loop cases and the consent-form case account for the four counts.
        assertEquals(4, runs)
        TC(0, "u", AdView(ctx)).onPaidEvent(AdValue(1, "USD", 5))
        assertNull(PremiumHelper.getInstance().analytics.events.last().second!!["adapter"])
    }

    @Test
    fun taggedListenerCallbacks() {
        val synced = CountDownLatch(1)
        val sync = SyncScheduler().apply { queue.add(Runnable { synced.countDown() }) }
        TL(FirebaseMessaging(false), 0).onSuccess(sync)
        // With running already true, onSuccess must leave the item queued rather than start
        // another drain.
        sync.running = true
        TL(FirebaseMessaging(true), 0).onSuccess(sync)
        assertEquals(1, sync.queue.size)
        // Once running is false, the next onSuccess must start a drain that runs the item within
        // five seconds.
        sync.running = false
        TL(FirebaseMessaging(true), 0).onSuccess(sync)
        assertTrue(synced.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(1), TL(EventStore().apply { recordAll(listOf(1)) }, 0).execute())
        assertEquals(true, TL(3L, 0).a(5L))
        TL(g4_2.a_2 { flag, _, _ -> if (flag) runs++ }, 0).a(true, null, null)
        val replies = LinkedBlockingQueue<Any?>()
        // Handlers answer through a reply lambda, so replies are collected in a blocking queue
        // that the test waits on.
        TL(b_2(ctx), 8).onMessage(arrayListOf(a_2.d_2.MUSIC)) { replies.add(it) }
        assertEquals(1, (replies.take() as List<*>).size)
        TL(hostapi.PluginImpl().apply { apps += "app" }, 0).onMessage(null) { replies.add(it) }
        assertEquals(listOf(listOf("app")), replies.poll(5, TimeUnit.SECONDS))
        assertEquals(42, TL(reports.PendingReportCall { 42 }, 0).then(done(0)))
        TL(io.appmetrica.analytics.impl.b6_2(count), 0).onWaitFinished()
        val holder = NativeComponentHolder()
        TL(holder, 0).onAvailable { object : NativeComponent {} }
        assertTrue(holder.component.get() != null && runs == 2)
    }

    @Test
    fun taggedRunnableModes() {
        val started = listOf(true, false).map { FirebaseMessaging(it).apply { TR(this, 0).run() }.syncsStarted }
        val activity = Robolectric.buildActivity(PhDeleteAccountActivity::class.java).create().get()
        TR(activity, 1).run()
        val bar = androidx.core.widget.ContentLoadingProgressBar(ctx)
        TR(bar, 2).run()
        TR(androidx.fragment.app.l_2(), 3).run()
        assertTrue(started == listOf(1, 0) && activity.isFinishing && bar.visibility == View.GONE)
        // Each target wraps the counting runnable and gets the next mode, 4 through 10, in list
        // order.
        listOf(pending.PendingAction(count), com.applovin.impl.mediation.ads.MaxFullscreenAdImpl(count),
            l_2(count), r_2(count), K_2(count), com.vungle.ads.internal.presenter.e_2(count), work.ScheduledWork(count))
            .forEachIndexed { i, target -> TR(target, i + 4).run() }
        TR(androidx.appcompat.widget.Toolbar(ctx), 11).run()
        TR(callback.Action { runs++ }).run()
        // The seven wrapped targets plus the callback action make eight; the toolbar case adds
        // none.
        assertEquals(8, runs)
        // Idling the main looper first clears earlier tasks, so the next scheduled task is the new
        // post.
        val looper = shadowOf(Looper.getMainLooper()).apply { idle() }
        TR(androidx.profileinstaller.ProfileInstallerInitializer(), ctx).run()
        // The initializer case must post main-thread work about five seconds ahead, accepted
        // between 5000 and 5999 ms.
        assertTrue(looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis() in 5000..5999)
    }

    @Test
    fun channelMessageHandlerCallbacks() {
        CMH(android.widget.TextView(ctx)).get()
        CMH(components.QualifiedKey(Any::class.java, Context::class.java)).create(box)
        val ad = com.applovin.impl.sdk.ad.b_2()
        assertSame(ad, CMH(ad).apply(v4_2()))
        CMH(count).a(true, null, null)
        val proxies = listOf(proxy.TrailProxy(InactiveTrailSource()), proxy.TrailProxy { runs++ })
        proxies.forEach { CMH(it).register(object : TrailHandler {}) }
        // Registering leaves one pending handler on the first proxy and none on the second, and
        // runs must be 2 by this point.
        assertEquals(listOf(1, 0, 2), proxies.map { it.pendingHandlers.size } + runs)
        val messaging = FirebaseMessaging(true)
        val message = com.google.android.gms.cloudmessaging.CloudMessage(Intent())
        messaging.d.c.proxied = message
        CMH(messaging).onSuccess(message)
        CMH(messaging).onSuccess(null)
        assertEquals(2, org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseMessaging").size)
        // An error list, a one-item list, plain text and null must all be taken as replies without
        // throwing.
        listOf(listOf("c", "m", null), listOf("x"), "text", null).forEach(CMH("ch")::onReply)
    }
}
