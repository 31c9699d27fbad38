/*
 * A suspend function object that, invoked with any scope, passes the activity and the skipped
 * count to the premium helper's onHappyMoment.
 */
package premium

import android.app.Activity
import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Hands a happy moment (after [skippedExchanges] skipped ones) to the premium helper: rate dialog or ad. */
class HappyMomentTask(
    val skippedExchanges: Int,
    val premiumHelper: PremiumHelper,
    val activity: Activity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = premiumHelper.onHappyMoment(activity, skippedExchanges)
}
