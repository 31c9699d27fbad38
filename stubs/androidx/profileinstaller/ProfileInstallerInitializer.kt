// Stand-in for androidx's ProfileInstallerInitializer; b_2.a(looper) makes an asynchronous Handler.
package androidx.profileinstaller

import android.os.Handler
import android.os.Looper

open class ProfileInstallerInitializer {
    object b_2 {
        @JvmStatic
        fun a(looper: Looper): Handler = Handler.createAsync(looper)
    }
}
