/*
 * Binds one MessageInfoBean to a message row. The constructor inflates message_item, initView
 * looks up the row's views, and bindHolder fills the text and icon and decides whether tapping the
 * top area opens the item's URL in SelectionWebviewActivity.
 */
package com.jallarix.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallarix.Activity.SelectionWebviewActivity;
import com.jallarix.R;
import com.jallarix.entity.MessageInfoBean;

/**
 * 自定义展开收缩的数据类型Holder
 */
public class ItemViewHolder extends ExpandableViewHolder<MessageInfoBean> {


    private static final String TAG = "ItemViewHolder";
    private TextView mTextView;
    private ImageView mIv_type;
    private TextView mTv_time_right;
    private RelativeLayout mId_top;

    public ItemViewHolder(Context context, final ViewGroup parent) {
        // The row is inflated against parent for its layout params but is not attached to it,
        // since attachToRoot is false.
        super(context, LayoutInflater.from(context).inflate(R.layout.message_item, parent, false));


    }


    @Override
    protected void initView() {
        mTextView = findViewByID(R.id.id_textView);
        mId_top = findViewByID(R.id.id_top);
        mIv_type = findViewByID(R.id.iv_type);
        mTv_time_right = findViewByID(R.id.tv_time_right);
    }


    @Override
    public void bindHolder(MessageInfoBean data, int position) {
        mCurrentData = data;
        mPosition = position;
        mTextView.setText(mCurrentData.getInfoContent());
        mTv_time_right.setText(mCurrentData.getInfoDate());
        // Only the pay type "1" picks the xinwen icon; any other value, including an empty string,
        // picks baojin, and a null type would throw NullPointerException.
        if (mCurrentData.getInfoPayType().equals("1")) {
            mIv_type.setBackgroundResource(R.drawable.xinwen);
        } else {
            mIv_type.setBackgroundResource(R.drawable.baojin);
        }
        // The listener is cleared when there is no URL, so a listener set by an earlier bind of
        // this holder does not stay on the row.
        if (mCurrentData.getInfoUrl() != null && !mCurrentData.getInfoUrl().isEmpty()) {
            mId_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, SelectionWebviewActivity.class);
                    intent.putExtra("url", "http://" + mCurrentData.getInfoUrl());
                    mContext.startActivity(intent);
                }
            });
        } else {
            mId_top.setOnClickListener(null);
        }


    }
}
