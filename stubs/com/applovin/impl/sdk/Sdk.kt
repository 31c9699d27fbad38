// Stand-in for AppLovin's SDK instance (k_2) and a posted SDK task (l_2, run by b).
package com.applovin.impl.sdk

class k_2

class l_2(private val task: Runnable) {
    companion object {
        @JvmStatic
        fun b(job: l_2) = job.task.run()
    }
}
