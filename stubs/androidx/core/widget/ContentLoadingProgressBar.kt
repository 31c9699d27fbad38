// Stand-in for androidx's ContentLoadingProgressBar: a progress bar; d is its minimum show time (ms).
package androidx.core.widget

import android.content.Context
import android.widget.ProgressBar

open class ContentLoadingProgressBar(context: Context) : ProgressBar(context) {
    companion object {
        @JvmField
        var d = 500
    }
}
