/*
 * Base class for RecyclerView adapters that wires one item-click listener into every view holder.
 * Subclasses create holders through CreateChildViewHolder and fill them through bindViewHolder.
 * The final onCreateViewHolder and onBindViewHolder delegate to these, and before each bind the
 * base class pushes the current listener and position into the holder. Holders register themselves
 * as their item view's click handler and forward clicks with the position recorded at the last
 * bind. Recycled holders drop their listener, so a cached view fires no clicks.
 */
package com.jallarix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter<T extends BaseAdapter.BaseViewHolder> extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(View v,int position);
    }

    /**
     * Holders bound after this is set receive it; holders bound earlier keep the previous listener
     * until they are bound again.
     */
    private OnItemClickListener listener;

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CreateChildViewHolder(parent, viewType);
    }

    public abstract T CreateChildViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Listener and position are refreshed on every bind because one holder is reused for many
        // positions over time.
        if (holder instanceof BaseViewHolder){
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            baseHolder.setListener(listener);
            baseHolder.setPosition(position);
        }
        // The cast holds because onCreateViewHolder returns only holders made by
        // CreateChildViewHolder, which are of type T.
        bindViewHolder((T) holder, position);
    }

    /**
     * 回收到缓存区后清除点击事件
     * @param holder
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseViewHolder){
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            baseHolder.clearListener();
        }
    }

    public abstract void bindViewHolder(T holder, int position);

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private OnItemClickListener listener;
        /**
         * Position captured at bind time and passed to the listener on click; for example, a
         * holder bound at position 3 reports 3 until it is bound again.
         */
        private  int position;
        public BaseViewHolder(View itemView) {
            super(itemView);
            // Registering here makes every subclass's root item view clickable without extra code
            // in the subclass.
            this.itemView.setOnClickListener(this);
        }

        public void clearListener(){
            this.listener = null;
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
           if (null!=listener){
               listener.onItemClick(v,position);
           }
        }
    }

}
