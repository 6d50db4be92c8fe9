/*
 * Binds a payment record to a row whose bottom panel slides open and shut. bindHolder fills the
 * texts and icon and sets a tap handler on the top area. The handler checks the panel's visibility
 * and calls animOpen or animClose, and both build height animators through createDropAnim. The
 * open height is read in the constructor, and onViewDetachedFromWindow strips update listeners
 * from the animators when the row leaves the window.
 */
package com.jallarix.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarix.R;
import com.jallarix.entity.MessageInfoBean;

/**
 * 自定义展开收缩的数据类型Holder
 */
public class NormalItemViewHolder extends ExpandableViewHolder<MessageInfoBean> {


    private static final String TAG = "NormalItemViewHolder";
    private TextView mTextView;
    private TextView mTv_time_right;
    private TextView mTv_remark;
    private TextView mTv_result;
    private TextView mTv_factmoney;
    private TextView mTv_meter_point;
    private ImageView mIv_type;
    private TextView mTv_time;
    private ImageView id_attention_bottom;
    private RelativeLayout mBottomRelativeLayout;
    private LinearLayout mExpandableView;
    private ValueAnimator mOpenValueAnimator;
    private ValueAnimator mCloseValueAnimator;
    /**
     * Panel height in pixels when fully open, also the divisor for alpha; getDimension returns a
     * float that the constructor truncates to int.
     */
    private int mHiddenViewMeasuredHeight;


    public NormalItemViewHolder(Context context, final ViewGroup parent) {
        super(context, LayoutInflater.from(context).inflate(R.layout.item_normal, parent, false));
        mHiddenViewMeasuredHeight = (int) context.getResources().getDimension(R.dimen.dp_274);

    }


    @Override
    protected void initView() {
        mTextView = findViewByID(R.id.id_textView);
        mTv_time_right = findViewByID(R.id.tv_time_right);
        mTv_remark = findViewByID(R.id.tv_remark);
        mTv_result = findViewByID(R.id.tv_result);
        mTv_factmoney = findViewByID(R.id.tv_factmoney);
        mTv_meter_point = findViewByID(R.id.tv_meter_point);
        mIv_type = findViewByID(R.id.iv_type);
        mTv_time = findViewByID(R.id.tv_time);
        mBottomRelativeLayout = findViewByID(R.id.id_top);
        mExpandableView = findViewByID(R.id.ll_botton);
        id_attention_bottom = findViewByID(R.id.id_attention_bottom);

    }
    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        // Detaching drops the update listeners so the animators stop resizing this view. The close
        // animator is also set to null, so the next animClose builds a fresh one with its end
        // listener.
        if (mOpenValueAnimator != null) {
            mOpenValueAnimator.removeAllUpdateListeners();
        }
        if (mCloseValueAnimator != null) {
            mCloseValueAnimator.removeAllUpdateListeners();
            mCloseValueAnimator = null;
        }
    }
    private void animOpen(final View view) {
        // The panel is made visible at zero alpha before its height grows from 0 to
        // mHiddenViewMeasuredHeight; a new animator is built on every open.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        mOpenValueAnimator = createDropAnim(view, 0, mHiddenViewMeasuredHeight);
        mOpenValueAnimator.start();
    }
    private void animClose(final View view) {
        int origHeight =view.getHeight();
        view.setAlpha(1);
        // The close animator is built once and reused, so its start height is the height read at
        // the first close after it was created. Its end listener sets the panel GONE only when
        // shrinking finishes.
        if (mCloseValueAnimator == null) {
            mCloseValueAnimator = createDropAnim(view, origHeight, 0);
            mCloseValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
        mCloseValueAnimator.start();
    }
    private ValueAnimator createDropAnim(final View view, int start, int end) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                // Alpha follows the fraction of the full open height: with a full height of 548
                // px, a value of 274 gives alpha 0.5, and 0 gives full transparency.
                float alageValue = value / (float) mHiddenViewMeasuredHeight;
                view.setAlpha(alageValue);
                // setLayoutParams is called after the height changes so the view is laid out again
                // at the new height on each frame.
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void bindHolder(MessageInfoBean data, int position) {
        mCurrentData = data;
        mPosition = position;
        mTextView.setText(mCurrentData.getPayWay());
        mTv_time_right.setText(mCurrentData.getInfoDate());
        mTv_remark.setText(mCurrentData.getPayRemark());
        mTv_result.setText(mCurrentData.getPayResult());
        mTv_factmoney.setText(mCurrentData.getPayMoney());
        mTv_meter_point.setText(mCurrentData.getPayMeter());
        mTv_time.setText(mCurrentData.getInfoDate());
        // The pay way must not be null. Only an exact match with the compared literal picks the
        // zhifubao icon; every other value picks weixin.
        if (mCurrentData.getPayWay().equals("支付宝")){
            mIv_type.setBackgroundResource(R.drawable.zhifubao);
        }else {
            mIv_type.setBackgroundResource(R.drawable.weixin);
        }

        mBottomRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // During a close the panel stays VISIBLE until the animation ends, so a tap in
                // that time restarts the close rather than opening. The arrow icon is switched
                // before the animation starts.
                if (mExpandableView.getVisibility() == View.VISIBLE) {
                    id_attention_bottom.setBackgroundResource(R.drawable.rignt_finish);
                    animClose(mExpandableView);
                } else {
                    id_attention_bottom.setBackgroundResource(R.drawable.bottom_finish);
                    animOpen(mExpandableView);
                }
            }
        });

    }

}
