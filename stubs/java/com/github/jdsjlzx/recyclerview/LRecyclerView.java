// Stand-in for LRecyclerView's com.github.jdsjlzx.recyclerview.LRecyclerView (not served by any
// registry): a RecyclerView that, with load-more on, calls its OnLoadMoreListener when a scroll
// settles with the last row in view, the list being longer than the screen, and shows a footer ("loading" / "no
// more") below the rows. Pull-to-refresh is not built in: the app always turns it off.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;

public class LRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean pullRefreshEnabled = true;
    private boolean loadingData;
    private boolean noMore;
    private LRecyclerViewAdapter wrapAdapter;
    private final TextView footer;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setVisibility(GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        if (wrapAdapter != null && loadMoreEnabled) wrapAdapter.setFooterView(footer);
        super.setAdapter(adapter);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (wrapAdapter != null) wrapAdapter.setFooterView(enabled ? footer : null);
        if (!enabled) loadingData = false;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Ends a load: the footer goes back to hidden. pageSize is the page length the caller asked for. */
    public void refreshComplete(int pageSize) {
        if (loadingData) {
            loadingData = false;
            if (!noMore) footer.setVisibility(GONE);
        }
    }

    /** True shows "no more" in the footer and stops further loads until set back to false. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingData = false;
        footer.setText(noMore ? "已经全部为你加载完毕" : "");
        footer.setVisibility(noMore ? VISIBLE : GONE);
    }

    /** Colour resources of the footer's indicator (the stand-in draws none), its text and its background. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footer.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        footer.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LayoutManager lm = getLayoutManager();
        if (state != SCROLL_STATE_IDLE || loadMoreListener == null || !loadMoreEnabled || loadingData || noMore
                || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        int rows = wrapAdapter != null ? wrapAdapter.getInnerItemCount() : lm.getItemCount();
        if (lm.getChildCount() > 0 && last >= rows - 1 && lm.getItemCount() > lm.getChildCount()) {
            loadingData = true;
            footer.setText("正在加载...");
            footer.setVisibility(VISIBLE);
            loadMoreListener.onLoadMore();
        }
    }
}
