/*
 * Records every created activity in Slide's shared list in creation order, and wraps each started
 * activity's content in a SlideFinishLayout that is found again by its tag. On resume, that layout
 * gets the layout of the activity created just before it as its parallaxView. On pause, the link
 * is cleared.
 */
package com.draneria.slidefinish

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

class LifecycleCallback : Application.ActivityLifecycleCallbacks{

    override fun onActivityPaused(activity: Activity?) {
        activity?.window?.decorView?.findViewWithTag<View>(SlideFinishLayout.tag)?.let {
            if(it is SlideFinishLayout)
                // This clears the link that onActivityResumed set, for as long as this activity is
                // paused.
                it.parallaxView = null
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        activity?.window?.decorView?.findViewWithTag<View>(SlideFinishLayout.tag)?.let {
            if(it is SlideFinishLayout){
                // Example: with the list [A, B, C], resuming C gives index 1, so B's layout
                // becomes C's parallax view; an activity missing from the list gives -2 and is
                // skipped.
                val index = Slide.instance.activitys.indexOf(activity) - 1
                if(Slide.instance.activitys.size - 1 > index && index > -1){
                    Slide.instance.activitys[index]?.window?.decorView?.findViewWithTag<View>(SlideFinishLayout.tag)?.let { v ->
                        if(v is SlideFinishLayout){
                            it.parallaxView = v
                        }
                    }
                }
            }
        }
    }
    override fun onActivityDestroyed(activity: Activity?) {
        // The list keeps creation order, which onActivityResumed relies on to find the previous
        // activity.
        Slide.instance.activitys.remove(activity)
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        Slide.instance.activitys.add(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity?) {
        // The window's content goes into a SlideFinishLayout, which the lookups above find by its tag.
        val decor = activity?.window?.decorView as? ViewGroup ?: return
        // The content was already wrapped on an earlier start, so it is not wrapped twice.
        if (decor.findViewWithTag<View>(SlideFinishLayout.tag) != null) return
        val content = decor.getChildAt(0) ?: return
        // The content must be removed from the decor first, because a view can have only one
        // parent.
        decor.removeView(content)
        decor.addView(SlideFinishLayout(activity).apply { addView(content) })
    }

    override fun onActivityStopped(activity: Activity?) {
    }
}
