// Stand-in for androidx's DialogFragment (l_2): b(fragment) dismisses its dialog.
package androidx.fragment.app

import android.app.Dialog

open class l_2 {
    var dialog: Dialog? = null

    companion object {
        @JvmStatic
        fun b(fragment: l_2) {
            fragment.dialog?.dismiss()
        }
    }
}
