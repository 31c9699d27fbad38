// Stand-in for Vungle's ad presenter (e_2): d runs its posted step.
package com.vungle.ads.internal.presenter

class e_2(private val step: Runnable) {
    companion object {
        @JvmStatic
        fun d(presenter: e_2) = presenter.step.run()
    }
}
