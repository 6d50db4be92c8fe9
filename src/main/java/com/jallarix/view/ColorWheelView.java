/*
 * Draws a vertical, drum-like picker of colored blocks and lets the user drag, fling or tap it to
 * choose one. The scroll position lives in totalMoveY, and item i sits exactly in the middle row
 * when totalMoveY equals -i * itemHeight. calculateSelectedIndex turns any position into a
 * selected index plus a leftover offset, which onDraw uses to shift the rows. Drags move the
 * position directly; a fling runs through the OverScroller polled in computeScroll. Drag releases,
 * fling ends and taps all finish in executeAnimation, whose ValueAnimator snaps onto a whole row
 * before the listener hears the settled index. The size, count and line-color setters rerun
 * initConfig and request a layout so onMeasure can refill the row rectangles.
 */
package com.jallarix.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import java.util.List;

/**
 * 颜色滚轮
 *
 */
public class ColorWheelView<T> extends View {

    //默认速度计算的时间单位
    private static final int DEFAULT_VELOCITY_UNITS = 600;
    //点击事件的间隔时间
    private static final long CLICK_EVENT_INTERNAL_TIME = 1000;
    //默认item高度
    private static final int DEFAULT_ITEM_HEIGTH = 30;
    //默认item宽度
    private static final int DEFAULT_ITEM_WIDTH = 100;
    //默认项目之间的间距
    private static final int DEFAULT_ITEM_PADDING = 10;
    private final String TAG = "ColorWheelView";
    //默认绕X轴转动角度
    private static final float DEFAULT_ROTATION_X = 45f;
    //颜色画笔
    private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //分割线画笔
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //中间选项上下两条线的位置
    private int lineTop = 0, lineBottom = 0;
    //分割线默认颜色
    private int lineColor = 0x8F0000FF;
    //用于3D旋转的相机
    private Camera camera = new Camera();
    //旋转的变换矩阵
    private Matrix matrix = new Matrix();
    //数据
    private List<IColorWheel> items = null;
    //显示的条目数
    private int showCount = 5;
    //绘制的条目数
    private int drawCount = showCount + 2;
    //默认Rect
    private Rect[] defaultRectArray = null;
    //item绘制时Rect
    private Rect[] drawRectArray = null;
    //偏移距离
    private int offsetY = 0;
    //绘制滚动的距离
    private int totalMoveY = 0;
    //绕X轴转动角度
    private float wheelRotationX = DEFAULT_ROTATION_X;
    //速度计算的时间单位(毫秒)
    private int velocityUnits = DEFAULT_VELOCITY_UNITS;
    //item绘制所占的高度
    private int itemHeight = 0;
    /**
     * Item height in dp as passed to setItemHeight; zero or less falls back to DEFAULT_ITEM_HEIGTH
     * when initConfig converts it to pixels in itemHeight.
     */
    private int itemHeightSet = 0;
    //item绘制所占的宽度
    private int itemWidth = 0;
    /**
     * Item width in dp as passed to setItemWidth; zero or less falls back to DEFAULT_ITEM_WIDTH
     * when initConfig converts it to pixels in itemWidth.
     */
    private int itemWidthSet = 0;
    //item内容绘制距离顶部的边距
    private int paddingTop = DEFAULT_ITEM_PADDING;
    //item内容绘制距离底部的边距
    private int paddingBottom = DEFAULT_ITEM_PADDING;
    //控件滑动或移动时x和y坐标
    private float lastX = 0.0f;
    /**
     * Together with lastX, the pointer position when the last move was applied; it stays put for
     * moves that land outside the view, so on re-entry the whole gap is applied at once.
     */
    private float lastY = 0.0f;
    //计算值 [选中元素index， 偏移距离]
    private int[] calculateResult = new int[2];
    //选择的元素index
    private int selectedIndex = 0;
    //选择监听
    private OnSelectedListener onSelectedListener = null;
    //动画
    private ValueAnimator animator = null;
    //是否正在滚动
    private boolean isScrolling = false;
    //动画是否是被主动取消的
    private boolean isAnimatorCanceledForwardly = false;
    //计算接触位置
    private RectF rectF = new RectF();
    //按下的时间
    private long touchDownTimeStamp = 0l;
    //速度追踪对象
    private VelocityTracker mVelocityTracker = null;
    //fling滑动的方向
    private int flingDirection = 0;
    //滚动条
    private OverScroller mOverScroller;
    //最小fling速度
    private int mMinimumVelocity;
    //最大fling速度
    private int mMaximumVelocity;
    //判定为滚动的阈值
    private int scaledTouchSlop;


    public ColorWheelView(Context context) {
        super(context);
        initAttr(context, null, 0);
    }

    public ColorWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs, 0);
    }

    public ColorWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs, defStyleAttr);
    }

    /**
     * Runs from every constructor, so the scroller and the platform fling and slop thresholds used
     * by onTouchEvent exist before any touch arrives.
     */
    public void initAttr(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        mOverScroller = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        scaledTouchSlop = configuration.getScaledTouchSlop();
        initConfig();
    }

    /**
     * This runs again from the setters below. Each run replaces the Rect arrays with empty ones
     * that onMeasure fills.
     */
    private void initConfig() {
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setAntiAlias(true);
        colorPaint.setDither(true);

        // Sizes are given in dp and rounded to the nearest pixel: at density 1.75 the default 30
        // dp becomes (int)(52.5 + 0.5) = 53 px.
        itemHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                itemHeightSet > 0 ? itemHeightSet : DEFAULT_ITEM_HEIGTH,
                getResources().getDisplayMetrics()) + 0.5f);
        itemWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                itemWidthSet > 0 ? itemWidthSet : DEFAULT_ITEM_WIDTH,
                getResources().getDisplayMetrics()) + 0.5f);
        // showCount is forced to be odd and at least 5 so exactly one row sits in the middle: 3
        // becomes 5, 6 becomes 7, 9 stays 9.
        if (showCount < 5) {
            showCount = 5;
        }
        if (showCount % 2 == 0) {
            showCount += 1;
        }
        // One extra row above and one below the visible ones let rows that are sliding in at
        // either edge be drawn while only partly shown.
        drawCount = showCount + 2;
        defaultRectArray = new Rect[drawCount];
        drawRectArray = new Rect[drawCount];
        for (int i = 0; i < drawCount; i++) {
            defaultRectArray[i] = new Rect();
            drawRectArray[i] = new Rect();
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(lineColor);

        if (showCount > 0) {
            // The middle row spans lineTop to lineBottom; with showCount 5 and itemHeight 53 the
            // lines sit at 2 * 53 = 106 and 159.
            lineTop = showCount / 2 * itemHeight;
            lineBottom = lineTop + itemHeight;
        } else {
            lineTop = 0;
            lineBottom = 0;
        }
    }

    /**
     * 设置线的颜色
     *
     * @param lineColor
     */
    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;

        initConfig();
        requestLayout();
        invalidate();
    }

    /**
     * 设置显示的个数
     *
     * @param showCount
     */
    public void setShowCount(int showCount) {
        // Any value is accepted here; initConfig then raises it to an odd count of at least 5, so
        // getShowCount may return a different value.
        this.showCount = showCount;

        initConfig();
        requestLayout();
    }

    /**
     * 设置item高度
     *
     * @param itemHeight
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeightSet = itemHeight;

        initConfig();
        requestLayout();
    }

    /**
     * 设置item宽度
     *
     * @param itemWidth
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidthSet = itemWidth;

        initConfig();
        requestLayout();
    }

    /**
     * 设置滑动时候，产生滚动速度
     *
     * @param velocityUnits
     */
    public void setVelocityUnits(int velocityUnits) {
        // VelocityTracker reports pixels per this many milliseconds, so a smaller value yields
        // smaller velocities, fewer flings and shorter ones; the sign is dropped.
        this.velocityUnits = Math.abs(velocityUnits);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stacks drawCount rows starting one row above the top edge, so row drawCount / 2 lands on
        // the middle slot: for showCount 5 and itemHeight 100, row 3 spans 200 to 300. Left and
        // right stay 0 because onDraw sets them to the view width.
        int top = 0 - itemHeight;
        for (int i = 0; i < drawCount; i++) {
            defaultRectArray[i].set(0, top, 0, top + itemHeight);
            top = top + itemHeight;
        }

        // The height is forced to exactly showCount rows whatever the parent asks; the width
        // follows the parent's spec through View's default measuring.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * showCount, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty()) { //没有数据时交给父类处理
            return super.onTouchEvent(event);
        }

        // The release path that measures velocity recycles the tracker, so one is obtained again
        // here on the next gesture.
        initVelocityTrackerIfNotExists();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.clear();
                // Clearing flingDirection while stopping the scroller keeps computeScroll from
                // snapping after a fling that this press interrupted.
                flingDirection = 0;
                mOverScroller.forceFinished(true);//停止一个scroll或fling过程。
                if (animator != null) {
                    if (animator.isRunning()) {
                        // Marks the cancel as deliberate, because cancel also triggers
                        // onAnimationEnd, which then skips the listener for the abandoned snap.
                        isAnimatorCanceledForwardly = true;
                        animator.cancel();
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                touchDownTimeStamp = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                float x = event.getX();
                float y = event.getY();
                // Only the y change counts, truncated to whole pixels; a move under one pixel is
                // skipped without updating lastY, so it adds up with later moves.
                int distance = (int) (y - lastY) ;
                if (distance == 0) {
                    break;
                }
                touchDownTimeStamp = 0;
                // direction is +1 when the finger moves down, which drags the wheel toward lower
                // indices, and -1 when it moves up.
                int direction = distance / Math.abs(distance);
                rectF.set(0, 0, getWidth(), getHeight());
                if (rectF.contains(x, y)) {
                    lastX = x;
                    lastY = y;
                    // The position follows the finger pixel for pixel and is reselected with that
                    // direction, so selectedIndex already changes while dragging.
                    updateByTotalMoveY(totalMoveY + distance, direction);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any move resets touchDownTimeStamp to 0, so only a press released within a
                // second without movement counts as a click. CANCEL and sideways drags beyond the
                // touch slop never count as a click.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && System.currentTimeMillis() - touchDownTimeStamp <= CLICK_EVENT_INTERNAL_TIME
                        && Math.abs(event.getX() - lastX) <= scaledTouchSlop) {
                    executeClickEvent(event.getX(), event.getY()); //执行点击事件
                } else {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per velocityUnits milliseconds, capped at the platform
                    // maximum, and positive when the finger moved down.
                    velocityTracker.computeCurrentVelocity(velocityUnits, mMaximumVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    recycleVelocityTracker();
                    //大于0向下滑，小于零向上滑
                    final int mFlingDirection = velocityY == 0 ? 0 : (velocityY < 0 ? -1 : 1);
                    if (Math.abs(velocityY) >= mMinimumVelocity) {
                        // The fling bounds let the wheel run past either end by half the visible
                        // rows: with 10 items, showCount 5 and itemHeight 100, totalMoveY may
                        // range from -(10 + 2) * 100 = -1200 to 2 * 100 = 200.
                        flingDirection = mFlingDirection;
                        //fling一次后如果还不是平均的，则在computeScroll()里面再触发
                        mOverScroller.fling(0, totalMoveY, 0, (int) velocityY, 0, 0, -(getItemCount() + showCount / 2) * itemHeight, showCount / 2 * itemHeight, 0, 0);
                        invalidate();
                        break;
                    } else {
                        // A slow release picks the row by the quarter-row rule in the direction of
                        // the last motion, then animates from the current position to that row's
                        // exact position.
                        calculateSelectedIndex(totalMoveY, mFlingDirection);
                        selectedIndex = calculateResult[0];
                        offsetY = calculateResult[1];
                        executeAnimation(totalMoveY, 0 - selectedIndex * itemHeight);
                    }

                }
                break;

            default:
                break;
        }
        // Every event is consumed while items exist, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * 设置监听器
     *
     * @param onSelectedListener
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * 设置显示的数据
     *
     * @param items
     */
    public void setItems(List<IColorWheel> items) {
        // selectedIndex and the scroll position are kept while they stay within the new items.
        this.items = items;
        // Only when the old selection lies beyond the new list is it moved to the last item, or to
        // 0 for an empty list; the jump is made without animation or a listener call.
        if (selectedIndex >= getItemCount()) {
            selectedIndex = Math.max(getItemCount() - 1, 0);
            totalMoveY = 0 - selectedIndex * itemHeight;
            offsetY = 0;
        }
        invalidate();
    }

    /**
     * 获取条目高度
     *
     * @return
     */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 获取item的宽度
     *
     * @return
     */
    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * 获取选择显示的条目
     *
     * @return
     */
    public int getShowCount() {
        return showCount;
    }

    /**
     * 获取选择的index
     *
     * @return
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置绕X轴转动的角度
     *
     * @param wheelRotationX
     */
    public void setWheelRotationX(float wheelRotationX) {
        if (this.wheelRotationX != wheelRotationX) {
            this.wheelRotationX = wheelRotationX;
            invalidate();
        }
    }

    /**
     * 设置当前选择的index
     *
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        setSelectedIndex(selectedIndex, true);
    }

    /**
     * 设置当前选择的index
     *
     * @param selectedIndex
     * @param animation
     */
    public void setSelectedIndex(int selectedIndex, boolean animation) {
        // An empty list makes every index invalid, so this throws whenever no items are set.
        if (selectedIndex < 0 || selectedIndex >= getItemCount()) {
            throw new IndexOutOfBoundsException("Out of array bounds.");
        }

        if (animation) {
            // Only the animation starts here; selectedIndex changes frame by frame as the animator
            // calls updateByTotalMoveY, and the listener fires when it ends on its own.
            executeAnimation(totalMoveY, 0 - itemHeight * selectedIndex);
        } else {
            totalMoveY = 0 - itemHeight * selectedIndex;
            this.selectedIndex = selectedIndex;
            offsetY = 0;
            invalidate();
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(getContext(), this.selectedIndex);
            }
        }
    }

    /**
     * 判断是否正在滚动
     *
     * @return
     */
    public boolean isScrolling() {
        return isScrolling;
    }

    /**
     * 执行点击事件
     *
     * @param x
     * @param y
     */
    private void executeClickEvent(float x, float y) {
        // Hit-tests the rectangles left by the last onDraw, which drawItem shifted for the rows it
        // drew, and maps rectangle i to item selectedIndex - drawCount / 2 + i, the same mapping
        // onDraw uses.
        int index = selectedIndex - (drawCount / 2); //显示数量的一半
        boolean isClicked = false;
        for (int i = 0; i < drawCount; i++) {
            rectF.set(drawRectArray[i]); //drawRectArray是每个条目绘制时的矩形数组

            if (rectF.contains(x, y))
            { // x,y当前点击位置是否在i这个矩形内
                isClicked = true;
                break;
            }
            index += 1; //不在该矩形内就索引加1
        }

        // Taps on a blank row beyond either end of the list do nothing; a valid tap scrolls there
        // with animation.
        if (isClicked && index >= 0 && index < getItemCount()) { //index超出时不处理
            setSelectedIndex(index);
        }
    }

    /**
     * 获取条目总个数
     *
     * @return
     */
    private int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取条目
     *
     * @param i
     * @return
     */
    public IColorWheel getItemAt(int i) {
        if (!isEmpty() && i >= 0 && i < getItemCount()) {
            return items.get(i);
        }
        return null;
    }

    /**
     * 判断是否为空
     *
     * @return
     */
    private boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * 执行动画
     *
     * @param values
     */
    private void executeAnimation(int... values) {
        if (invalidAnimation(values)) { //说明上次滚动结果和这次滚动结果没有变
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(getContext(), selectedIndex); //继续执行接口
            }
            return;
        }

        // Sums the absolute steps between consecutive values; with two values that is the plain
        // distance, e.g. -230 to -300 gives 70, which also becomes the duration.
        int totalDistance = 0; //滚动的游标距离
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                totalDistance += Math.abs(values[i] - values[i - 1]);
            }
        }
        if (totalDistance == 0) {
            if (onSelectedListener != null) {
                onSelectedListener.onSelected(getContext(), selectedIndex); //继续执行接口
            }
            return;
        }

        createAnimatorIfNecessary(); //如果为null就创建一个动画
        if (animator.isRunning()) {
            isAnimatorCanceledForwardly = true;
            animator.cancel();
        }
        animator.setIntValues(values);
        // With the linear interpolator, a duration equal to the distance gives one pixel per
        // millisecond for trips up to 1200 px.
        animator.setDuration(calSuitableDuration(totalDistance));
        animator.start();
    }

    /**
     * 判断动画数组中是否有效，false为有效
     *
     * @param values
     * @return
     */
    private boolean invalidAnimation(int... values) {
        if (values == null || values.length < 2) {
            return true;
        }
        int first = values[0];
        for (int value : values) {
            if (first != value) {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算运行所耗的时间
     *
     * @param distance
     * @return
     */
    private int calSuitableDuration(int distance) {
        // Halves until the value is at most 1200, so long trips last between 600 and 1200 ms: 3000
        // becomes 1500 then 750, and 1201 becomes 600.
        while (distance > 1200) {
            distance = distance / 2;
        }
        return distance;
    }

    /**
     * 创建动画
     */
    private void createAnimatorIfNecessary() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // With direction 0 the index is the number of whole rows passed, so the last
                    // frame, at -index * itemHeight, settles on exactly that index with zero
                    // offset.
                    int y = (int) animator.getAnimatedValue(); //取出来的是下一个Y值
                    updateByTotalMoveY(y, 0);
                }
            });
            animator.setInterpolator(new LinearInterpolator()); //匀速
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // isScrolling covers only these snap animations, not drags or the fling phase
                    // run by the OverScroller.
                    isScrolling = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isScrolling = false;
                    // A deliberate cancel from a new touch or a newer animation skips the listener
                    // and clears the flag so the next run notifies normally.
                    if (isAnimatorCanceledForwardly) {
                        isAnimatorCanceledForwardly = false;
                        return;
                    }
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelected(getContext(), selectedIndex);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * 获取总移动的距离
     *
     * @return
     */
    public int getTotalMoveY() {
        return totalMoveY;
    }

    /**
     * 更新数据
     *
     * @param totalMoveY
     * @param direction  1为向下移动, -1为向上移动，0为不区分方向
     */
    private void updateByTotalMoveY(int totalMoveY, int direction) {
        // Shared by dragging, the fling poll and each animation frame; only drags pass a non-zero
        // direction.
        calculateSelectedIndex(totalMoveY, direction); //计算滑动的元素的索引和偏移移动距离
        this.totalMoveY = totalMoveY; //记录滑动中的位置
        selectedIndex = calculateResult[0];
        offsetY = calculateResult[1];
        invalidate();
    }

    /**
     * 执行数据计算
     *
     * @param totalMoveY
     * @param direction
     */
    private void calculateSelectedIndex(int totalMoveY, int direction) {
        //按滑动方向和四分之一item高度的阈值决定选中的条目
        int s = totalMoveY / (0 - itemHeight);//滑过的条目数
        // Java division and remainder truncate toward zero and r keeps the sign of totalMoveY: for
        // itemHeight 100 and totalMoveY -230, s is 2 and r is -30.
        int r = totalMoveY % (0 - itemHeight);//余数
        // Moving down, toward lower indices, s steps one row further and r becomes the distance
        // from that row: -230 gives s 3 and r 70.
        if (direction > 0 && r != 0) {
            s = s + 1;
            r = itemHeight - Math.abs(r); //向下滑动时换算余数
        }
        // Moving up, a quarter row past row s already selects s + 1: -230 with r -30 reaches 25
        // and selects 3, while -220 stays on 2.
        if (direction < 0 && Math.abs(r) >= itemHeight / 4)
            s = s + 1;
        // Moving down, the row is left once a quarter of it is passed: -230 goes to 3 then back to
        // 2 because 70 >= 25, while -290 gives r 10 and stays on 3.
        if (direction > 0 && Math.abs(r) >= itemHeight / 4) {
            s = s - 1;
        }

        // Positions past either end clamp to the first or last item, e.g. totalMoveY 150 from an
        // overscroll gives s -1, clamped to 0.
        s = Math.min(Math.max(s, 0), getItemCount() - 1); //限制在0和size-1之间
        // The offset is how far the selected row's snapped position lies from the current one;
        // onDraw shifts all rows by its negation, so -230 with s 3 gives -70 and rows move 70 px
        // down.
        int embellish = 0 - itemHeight * s - totalMoveY; //偏移量
        calculateResult[0] = s;
        calculateResult[1] = embellish;
    }


    @Override
    public void computeScroll() {
        //当View调用完scrollTo()和scrollBy()方法之后，系统会回调View的computeScroll()方法
        if (mOverScroller.computeScrollOffset()) { //返回true是未滚动完成
            // While the scroller runs, its current y becomes the position and another frame is
            // requested; onDraw also calls this method, so the poll repeats every frame.
            totalMoveY = mOverScroller.getCurrY();
            updateByTotalMoveY(totalMoveY, 0);
            invalidate();
            return;
        }
        // flingDirection is cleared before snapping so the snap after a fling starts only once,
        // using the direction of the release.
        if( flingDirection != 0 ){ //滑动手指抬起的时候方向
            int mFlingDirection =flingDirection; //fling结束后,计算偏移距离并对齐
            flingDirection = 0;
            calculateSelectedIndex(totalMoveY, mFlingDirection);
            selectedIndex = calculateResult[0];
            offsetY = calculateResult[1];
            executeAnimation(totalMoveY, 0 - selectedIndex * itemHeight);
        }
    }

    /********************************    draw begin  **************************************/
    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            return;
        }
        // Row i shows item selectedIndex - drawCount / 2 + i, so the middle row holds the
        // selection; rows whose index falls outside the list stay blank.
        int startIndex = selectedIndex - (drawCount / 2); //显示中间的
        for (int i = 0; i < drawCount; i++) {
            Rect rect = drawRectArray[i];
            // Each frame starts from the unshifted rectangle, because drawItem shifts the one in
            // drawRectArray in place.
            rect.set(defaultRectArray[i]);
            rect.left = 0;
            rect.right = getWidth();

            if (startIndex >= 0 && startIndex < getItemCount()) {
                drawItem(startIndex, canvas, rect, getItemAt(startIndex), -offsetY);
            }

            startIndex += 1;
        }

        //画中间选中项的分割线
        drawLine(canvas);
        // Calling it after drawing advances any running fling and starts the snap once the fling
        // stops.
        computeScroll();
    }

    /**
     * 绘制分割线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        if (lineTop > 0 && lineBottom > 0) {
            canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
            canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
        }
    }

    /**
     * 绘制每个色块
     *  @param position
     * @param canvas
     * @param rect
     * @param item
     * @param offsetY
     */
    private void drawItem(int position, Canvas canvas, Rect rect, IColorWheel item, int offsetY) {
        // Rows with a null item or blank color string are skipped; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        String colorNumber = item == null ? "" : item.getColor();
        if (colorNumber == null || colorNumber.trim().length() == 0) {
            return;
        }
        // Shifting the rectangle in place also moves the one executeClickEvent later hit-tests.
        rect.offset(0, offsetY);
        float x = getWidth() / 2.0f;
        //绘制旋转的变换矩阵
        matrix.reset();
        camera.save();
        // The tilt grows with distance from the view's center: full wheelRotationX two rows above
        // center when showCount is 5, 0 in the middle and negative below.
        camera.rotateX(calRotationX(rect, wheelRotationX));
        camera.getMatrix(matrix);
        camera.restore();

        // Rows above the selection hinge on their bottom edge and the rest on their top edge; the
        // pre and post translation move the camera's rotation axis from the origin to that edge at
        // the horizontal center.
        float y = position < selectedIndex ? rect.bottom : rect.top; //y坐标轴，不是上面就是下面
        matrix.preTranslate(-x, -y);
        matrix.postTranslate(x, y);
        canvas.save();
        canvas.concat(matrix); //绘图的绘制的是旋转过的位置
        colorPaint.setColor(Color.parseColor(colorNumber));
        // Alpha is set after setColor because setColor replaces the alpha with the one in the
        // parsed color.
        colorPaint.setAlpha(calAlpha(rect));
        int left = (getWidth() - itemWidth) / 2;
        // The block is itemWidth pixels wide, centered horizontally, and inset vertically by
        // paddingTop and paddingBottom pixels.
        canvas.drawRect(new Rect(left, rect.top + paddingTop, left + itemWidth, rect.bottom - paddingBottom), colorPaint);
        canvas.restore();
    }

    /**
     * 计算透明度
     *
     * @param rect
     * @return
     */
    private int calAlpha(Rect rect) {
        // Opacity drops by 0.6 at a distance of showCount / 2 rows: with itemHeight 100, showCount
        // 5 and height 500, a row centered at 50 gets 1 - 200 * 0.6 / 200 = 0.4, or alpha 102; the
        // middle row gets 255.
        float f = 1 - Math.abs(getHeight() / 2 - rect.centerY()) * 0.6f / (itemHeight * (showCount / 2));
        return (int) (255 * f);
    }

    /**
     * 计算X转动的角度
     *
     * @param rect
     * @param rotationX
     * @return
     */
    private float calRotationX(Rect rect, float rotationX) {
        // In the same example the ratio is 1 for the row centered at 50, -1 two rows below center,
        // and 1.5 for the extra top row centered at -50.
        float f = (getHeight() / 2 - rect.centerY()) * 1.0f / (itemHeight * (showCount / 2));
        return rotationX * f;
    }
    /********************************    draw end  **************************************/

    /**************************************处理滑动或fling**********************************************/
    /**
     * 如果VelocityTracker 没有,就创建一个
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 回收速度追踪器
     */
    private void recycleVelocityTracker() {
        // The field is nulled after recycling so initVelocityTrackerIfNotExists obtains a new
        // tracker for the next gesture.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
    /**************************************处理滑动或fling**********************************************/

    public interface OnSelectedListener {
        /**
         * 执行监听方法
         *
         * @param context
         * @param selectedIndex
         */
        void onSelected(Context context, int selectedIndex);
    }

    /**
     * Supplies each item's color as a string that drawItem passes to Color.parseColor, such as
     * "#RRGGBB"; a null or blank string leaves that row empty.
     */
    public interface IColorWheel {
        /**
         * 获取颜色值
         *
         * @return
         */
        String getColor();
    }
}
