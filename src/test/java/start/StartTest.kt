/*
 * Starts MainActivity under Robolectric and checks that its Flutter engine answers a Pigeon
 * PhWrapper query and an OBD method-channel call, both sent through the engine's binary messenger
 * and each decoded with the codec it was sent in.
 */
package start

import android.os.Looper
import com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startedActivityAnswersPhWrapperAndObdChannels() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val replies = ArrayList<Any?>()
        // A Pigeon reply wraps its result in a one-element list, so "no active purchase" decodes
        // as [false]; an unanswered channel would add null instead.
        messenger.send(
            "dev.flutter.pigeon.com.zalnenex.car.scanner.obd.elm.torque.fixd.carly.pigeons.ph.PhWrapper.hasActivePurchase",
            StandardMessageCodec.INSTANCE.encodeMessage(listOf<Any?>()),
        ) { replies.add(StandardMessageCodec.INSTANCE.decodeMessage(it)) }
        val methods = StandardMethodCodec.INSTANCE
        messenger.send("com.xappify.plugin/obd2", methods.encodeMethodCall(MethodCall("getLogs", mapOf<String, Any>()))) {
            replies.add(methods.decodeEnvelope(it!!))
        }
        // Replies are delivered through the main looper, so the list stays empty until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(false), listOf<String>()), replies)
    }
}
