package premium

import android.app.Activity
import com.zipoapps.premiumhelper.d_2
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Hands a happy moment (after [skippedExchanges] skipped ones) to the premium helper: rate dialog or ad. */
class HappyMomentTask(
    val skippedExchanges: Int,
    val premiumHelper: d_2,
    val activity: Activity,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = premiumHelper.onHappyMoment(activity, skippedExchanges)
}
