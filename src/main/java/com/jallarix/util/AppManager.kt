/*
 * Keeps a shared stack of Activity objects so code can look up or finish them, or exit the
 * process, from one place. The stack lives in the companion object and is created only by the
 * private constructor. That constructor runs through the lazy appManager property, so the property
 * must be read before any method that uses the stack. The last added activity counts as current.
 */
package com.jallarix.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.Stack

class AppManager {
    companion object {
        private var instance: AppManager? = null
        private var activityStack: Stack<Activity>? = null

        /**
         * Built on first read and reused afterwards.
         */
        val appManager: AppManager
            get() {
                if (instance == null) {
                    instance = AppManager()
                }
                return instance as AppManager
            }
    }

    private constructor() {
        if (activityStack == null) {
            activityStack = Stack()
        }
    }

    fun addActivity(activity: Activity) {
        activityStack!!.add(activity)
    }

    /**
     * Null when the stack is empty; this method never throws.
     */
    fun currentActivity(): Activity? {
        var activity: Activity? = null
        if (activityStack != null && !activityStack!!.isEmpty())
            activity = activityStack!!.lastElement()
        return activity
    }

    fun findActivity(cls: Class<*>): Activity? {
        var activity: Activity? = null
        for (aty in activityStack!!) {
            // Exact class match, so subclasses do not match; the first one found wins.
            if (aty.javaClass == cls) {
                activity = aty
                break
            }
        }
        return activity
    }

    fun finishActivity() {
        // lastElement throws if the stack is empty.
        finishActivity(activityStack!!.lastElement())
    }

    fun finishActivity(activity: Activity?) {
        // Entries already finishing are skipped and left in the stack.
        if (activity != null && !activity.isFinishing) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finishActivity(cls: Class<*>) {
        // Iterate over a copy, finishActivity removes entries from the stack
        val stackTmp = activityStack!!.clone() as Stack<Activity>
        for (aty in stackTmp) {
            if (aty.javaClass == cls) {
                finishActivity(aty)
            }
        }
    }

    /**
     * * 结束其他Activity*
     */
    fun finishOthersActivity(cls: Class<*>) {
        val stackTmp = activityStack!!.clone() as Stack<Activity>
        for (aty in stackTmp) {
            // Subclasses of cls have a different javaClass, so they are finished too.
            if (aty.javaClass != cls) {
                finishActivity(aty)
            }
        }
    }

    fun finishAllActivity() {
        // Finishes each entry by index, then clears the stack once instead of removing entries one
        // by one.
        var i = 0
        val size = activityStack!!.size
        while (i < size) {
            if (null != activityStack!![i]) {
                activityStack!![i].finish()
            }
            i++
        }
        activityStack!!.clear()
    }

    @SuppressLint("MissingPermission")
    fun AppExit(context: Context) {
        try {
            finishAllActivity()
            // Any exception still reaches System.exit in the catch, so the process ends either
            // way.
            val activityManager = context
                    .getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
            System.exit(0)
        }
    }
}
