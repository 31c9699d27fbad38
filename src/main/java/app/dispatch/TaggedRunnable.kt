/*
 * Runs one action on target, chosen by mode. Most branches forward to a helper or a method of
 * target's type. The two secondary constructors fix mode for their use: 12 for startup scheduling
 * with a Context and 13 for a plain Action. Any mode outside 0 to 12, negative values included,
 * falls through to invoking target as an Action.
 */
package app.dispatch

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.profileinstaller.ProfileInstallerInitializer

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.google.firebase.messaging.FirebaseMessaging
import com.vungle.ads.`K_2$b`
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity

import callback.Action
import pending.PendingAction
import startup.StartupTask
import work.ScheduledWork

import java.util.Random

class TaggedRunnable(
    val target: Any?,
    val mode: Int
) : Runnable {
    /**
     * The initializer itself is not kept; only the context becomes target, with mode 12.
     */
    constructor(initializer: ProfileInstallerInitializer, context: Context?) : this(context, 12)
    constructor(action: Action) : this(action, 13)

    override fun run() {
        when (this.mode) {
            0 -> {
                val messaging = target as FirebaseMessaging
                // The call runs only when the f.a() check passes; otherwise this branch does
                // nothing.
                if (messaging.f.a()) messaging.f()
            }

            1 -> (target as PhDeleteAccountActivity).finish()
            2 -> {
                val progressBar = target as ContentLoadingProgressBar
                val unused = ContentLoadingProgressBar.d
                // GONE hides the bar and also frees its space in the layout.
                progressBar.setVisibility(View.GONE)
            }

            3 -> androidx.fragment.app.l_2.b(target as androidx.fragment.app.l_2)
            4 -> PendingAction.execute(target as PendingAction)
            5 -> MaxFullscreenAdImpl.i(target as MaxFullscreenAdImpl)
            6 -> com.applovin.impl.sdk.l_2.b(target as com.applovin.impl.sdk.l_2)
            7 -> com.vungle.ads.r_2.b(target as com.vungle.ads.r_2)
            8 -> `K_2$b`.d(target as com.vungle.ads.K_2)
            9 -> com.vungle.ads.internal.presenter.e_2.d(target as com.vungle.ads.internal.presenter.e_2)
            10 -> ScheduledWork.perform(target as ScheduledWork)
            11 -> (target as Toolbar).n()
            12 -> {
                val context = target as Context
                var handler: Handler
                // From Android P onward the handler comes from a helper bound to the main looper;
                // earlier versions use a plain main-looper Handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else {
                    handler = Handler(Looper.getMainLooper())
                }
                // max(1000, 1) is 1000, so randomDelay is 0 to 999 and the startup task runs
                // between 5000 and 5999 ms after this call.
                val randomDelay: Int = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(StartupTask(context, 10), (randomDelay + 5000).toLong())
            }

            else -> (target as Action).invoke()
        }
    }
}
