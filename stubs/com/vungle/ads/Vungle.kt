// Stand-in for Vungle SDK internals: an ad (K_2) whose posted step `K_2$b`.d runs, and a posted
// SDK task r_2 run by b.
package com.vungle.ads

class K_2(val step: Runnable)

class `K_2$b` {
    companion object {
        @JvmStatic
        fun d(ad: K_2) = ad.step.run()
    }
}

class r_2(private val task: Runnable) {
    companion object {
        @JvmStatic
        fun b(job: r_2) = job.task.run()
    }
}
