package com.draneria.slidefinish

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Holds an activity's content; a drag to the right moves it along and, released past a third of
 * the width, closes the activity. The previous activity's layout (parallaxView) follows at a third
 * of the distance, so it shows from under this one.
 */
class SlideFinishLayout(context: Context) : FrameLayout(context) {

    companion object {
        const val tag = "SlideFinishLayout"
    }

    var parallaxView: SlideFinishLayout? = null

    private var downX = 0f

    init {
        setTag(SlideFinishLayout.tag)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) downX = ev.x
        return ev.action == MotionEvent.ACTION_MOVE && ev.x - downX > width / 10f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = (event.x - downX).coerceAtLeast(0f)
        when (event.action) {
            MotionEvent.ACTION_MOVE -> slide(dx)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.action == MotionEvent.ACTION_UP && dx > width / 3f) (context as? Activity)?.finish()
                slide(0f)
            }
        }
        // A touch that no child takes stays with the activity (BaseActivity.onTouchEvent closes on its own
        // swipe); a drag that starts on a child comes here through onInterceptTouchEvent.
        return event.action != MotionEvent.ACTION_DOWN
    }

    private fun slide(dx: Float) {
        getChildAt(0)?.translationX = dx
        parallaxView?.getChildAt(0)?.translationX = if (dx == 0f) 0f else (dx - width) / 3f
    }
}
