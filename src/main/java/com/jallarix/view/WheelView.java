/*
 * Draws a vertical list of adapter strings with the current item centred and lets the user drag or
 * fling it. Drags reach doScroll straight from the GestureDetector, while flings and the final
 * snap run the Scroller through the animation runnable, which feeds each frame's movement to
 * doScroll. doScroll folds whole items of scrollingOffset into currentItem and keeps only the
 * remainder, below one item height; settle then animates that remainder to zero or on to the
 * neighbouring item.
 */
package com.jallarix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.jallarix.Interface.OnWheelChangedListener;
import com.jallarix.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items stacked, the current one in the middle between two
 * lines. Dragging or flinging moves it item by item and it settles on the nearest item; every
 * change of the current item (by touch or setCurrentItem) is told to the changing listeners.
 */
public class WheelView extends View {

	private static final int TEXT_SIZE_SP = 18;
	private static final int SETTLE_MS = 200;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** How far the items are dragged from their resting place, in pixels (down is positive). */
	private float scrollingOffset;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * The Scroller's Y at the previous animation frame; each frame applies only the difference, so
	 * it is reset to 0 whenever a fling or snap starts from 0.
	 */
	private int lastScrollY;
	/**
	 * settleTotal is the exact float distance of the current snap and settleDone how much of it
	 * has been applied; settleTarget is the item the snap must end on, and settling tells a snap
	 * from a fling in the animation runnable.
	 */
	private float settleTotal;
	private float settleDone;
	private int settleTarget;
	private boolean settling;

	private final TextPaint itemPaint;
	private final TextPaint valuePaint;
	private final Paint linePaint;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new TextPaint(itemPaint);
		valuePaint.setColor(0xFF333333);
		linePaint = new Paint();
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(Math.max(1, textSize / 16));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or snap where it is, so the finger takes over from
				// the current offset.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				settling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current one, so it is negated: a finger
				// moving down gives a positive delta and pulls earlier items into view.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at Y 0 with very wide bounds, so only the velocity decides how
				// far it goes; the runnable turns its travel into doScroll calls.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animation);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		// Keeps the current index inside a shorter list; an empty adapter leaves it untouched, as
		// setCurrentItem returns early when there are no items.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps negative indices too: with 5 items, -1 becomes 4 and 7 becomes 2.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float getItemHeight() {
		if (getHeight() > 0 && visibleItems > 0) {
			return getHeight() / (float) visibleItems;
		}
		// Before layout the height is 0, so this falls back to the per-item height onMeasure asks
		// for, twice the text size.
		return itemPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		int width = (int) (Math.max(maxLength, 2) * itemPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = (int) (visibleItems * itemPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One extra item above and below the visible ones is drawn so items sliding in at the
		// edges show before they are fully inside.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			boolean isValue = i == 0 && Math.abs(scrollingOffset) < itemHeight / 2;
			canvas.drawText(text, centerX, y + baseline, isValue ? valuePaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// Checked after the detector has seen the event: if the up started a fling the scroller is
		// running and the runnable settles when the fling ends; otherwise the wheel snaps now.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			settle();
		}
		return handled || super.onTouchEvent(event);
	}

	/**
	 * Moves the items by delta pixels, changing the current item each time a whole item has
	 * passed; a non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(float delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// The cast truncates toward zero: with items 40 px high, an offset of 95 gives 2 items
		// passed and a remainder of 15; -95 gives -2 and -15.
		int passed = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// Only as many items pass as there are before the first; the leftover pull is
			// cancelled below. With current 1 and offset 95: passed 1, offset 55, then 0.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		if (!isCyclic) {
			if (pos == 0 && scrollingOffset > 0) {
				scrollingOffset = 0;
			}
			if (pos == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
			}
		}
		setCurrentItem(pos);
		invalidate();
	}

	/** Brings the nearest item to the middle. */
	private void settle() {
		float itemHeight = getItemHeight();
		float delta;
		int count = adapter.getItemsCount();
		// With items 40 px high and an offset of 25, the snap moves 15 px more so doScroll reaches
		// 40 and steps to the previous item; an offset of 10 moves back by 10 instead. A
		// non-cyclic wheel at its first or last item snaps back.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			delta = itemHeight - scrollingOffset;
			settleTarget = (currentItem - 1 + count) % count;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			delta = -itemHeight - scrollingOffset;
			settleTarget = (currentItem + 1) % count;
		} else {
			delta = -scrollingOffset;
			settleTarget = currentItem;
		}
		if (delta == 0) {
			return;
		}
		settling = true;
		settleTotal = delta;
		settleDone = 0;
		lastScrollY = 0;
		// The Scroller takes whole pixels only, so the fraction of delta is made up on the last
		// frame from settleTotal.
		scroller.startScroll(0, 0, 0, (int) delta, SETTLE_MS);
		postOnAnimation(animation);
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean running = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			float dy = y - lastScrollY;
			lastScrollY = y;
			if (settling) {
				if (!running) {
					// On the final frame the rest of the exact distance is applied, not the
					// Scroller's whole-pixel remainder.
					dy = settleTotal - settleDone;
				}
				settleDone += dy;
			}
			doScroll(dy);
			if (running) {
				postOnAnimation(this);
			} else if (settling) {
				settling = false;
				// Offset and item are set outright, so float rounding over the frames cannot leave
				// the wheel off its target.
				scrollingOffset = 0;
				setCurrentItem(settleTarget);
				invalidate();
			} else {
				settle();
			}
		}
	};
}
