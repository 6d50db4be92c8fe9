package com.jallarix.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the message centre's row holders: the subclass finds its views in initView (called once
 * the row is inflated) and shows a message in bindHolder, keeping it in mCurrentData.
 */
public abstract class ExpandableViewHolder<T> extends RecyclerView.ViewHolder {

    protected Context mContext;
    protected T mCurrentData;
    protected int mPosition;

    public ExpandableViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        initView();
    }

    protected abstract void initView();

    public abstract void bindHolder(T data, int position);

    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewByID(int id) {
        return (V) itemView.findViewById(id);
    }

    /**
     * Called when the row leaves the window.
     */
    public void onViewDetachedFromWindow() {
    }
}
