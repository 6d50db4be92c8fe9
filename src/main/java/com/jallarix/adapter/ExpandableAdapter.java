/*
 * Backs a RecyclerView of messages with the adapter's own copy of the list, picking a holder for
 * each message: a non-empty PayWay gets NormalItemViewHolder, anything else ItemViewHolder. Each
 * holder binds its own message and position and is told when its view leaves the window.
 */
package com.jallarix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jallarix.entity.MessageInfoBean;
import com.jallarix.viewholder.ExpandableViewHolder;
import com.jallarix.viewholder.ItemViewHolder;
import com.jallarix.viewholder.NormalItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre's list. A payment message (one with a PayWay) gets a NormalItemViewHolder,
 * which opens to show the payment's details; any other message (news or alarm) an ItemViewHolder.
 */
public class ExpandableAdapter extends RecyclerView.Adapter<ExpandableViewHolder<MessageInfoBean>> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PAYMENT = 1;

    private final Context mContext;
    /**
     * A private copy: setDatas copies the caller's list, so later changes to that list show only
     * after setDatas is called again.
     */
    private final List<MessageInfoBean> mDatas = new ArrayList<>();

    public ExpandableAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<MessageInfoBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void removeoll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type picks the holder in onCreateViewHolder, and a null or empty PayWay gives
        // TYPE_ITEM.
        return TextUtils.isEmpty(mDatas.get(position).getPayWay()) ? TYPE_ITEM : TYPE_PAYMENT;
    }

    @Override
    public ExpandableViewHolder<MessageInfoBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PAYMENT) {
            return new NormalItemViewHolder(mContext, parent);
        }
        return new ItemViewHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(ExpandableViewHolder<MessageInfoBean> holder, int position) {
        holder.bindHolder(mDatas.get(position), position);
    }

    @Override
    public void onViewDetachedFromWindow(ExpandableViewHolder<MessageInfoBean> holder) {
        super.onViewDetachedFromWindow(holder);
        // Forwarded after the base call so the holder hears that its view has left the window.
        holder.onViewDetachedFromWindow();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
