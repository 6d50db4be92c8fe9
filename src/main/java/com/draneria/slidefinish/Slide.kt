/*
 * Provides a single shared Slide whose list of live activities the lifecycle callbacks maintain.
 * init must be called with the Application before any activity is tracked.
 */
package com.draneria.slidefinish

import android.app.Activity
import android.app.Application

class Slide private constructor() {
    companion object {
        /**
         * 典型的 kotlin 实现
         */
        val instance: Slide by lazy { Holder.INSTANCE }
    }

    /**
     * 内部使用 Holder，
     * synchronized ＋ Holder 两重防御
     */
    private object Holder {
        val INSTANCE = Slide()
    }

    init {
        println("This ($this) is a singleton")
    }

    internal val activitys = emptyList<Activity?>().toMutableList()

    fun init(app: Application){
        app.registerActivityLifecycleCallbacks(LifecycleCallback())
    }
}
