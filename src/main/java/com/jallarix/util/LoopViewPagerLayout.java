package com.jallarix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.why168.listener.OnBannerItemClickListener;
import com.github.why168.listener.OnLoadImageViewListener;
import com.github.why168.modle.BannerInfo;

import java.util.ArrayList;

/**
 * The home screen's banner (the view the why168 LoopViewPagerLayout library offers): a ViewPager
 * over loopData that turns to the next banner every loop_ms milliseconds and runs round from the
 * last to the first. The OnLoadImageViewListener makes each page's ImageView and loads the
 * banner's url into it; a tap on a page goes to the OnBannerItemClickListener with its index.
 * A drag holds the turning until the pager is idle again.
 */
public class LoopViewPagerLayout extends FrameLayout {

    /** Pages either side of the start, so the pager can run round in both directions. */
    private static final int LOOP_PAGES = 10000;

    private ViewPager viewPager;
    private int loop_ms = 4000;
    private ArrayList<BannerInfo> loopData;
    private OnLoadImageViewListener onLoadImageViewListener;
    private OnBannerItemClickListener onBannerItemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean looping;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && loopData != null && loopData.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, loop_ms);
            }
        }
    };

    public LoopViewPagerLayout(Context context) {
        super(context);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the pager into this layout; call it once before the data is set.
     */
    public void initializeData(Context context) {
        viewPager = new ViewPager(context != null ? context : getContext());
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (!looping) {
                    return;
                }
                handler.removeCallbacks(nextPage);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    handler.postDelayed(nextPage, loop_ms);
                }
            }
        });
    }

    public int getLoop_ms() {
        return loop_ms;
    }

    public void setLoop_ms(int loop_ms) {
        this.loop_ms = loop_ms;
    }

    public ArrayList<BannerInfo> getLoopData() {
        return loopData;
    }

    public void setLoopData(ArrayList<BannerInfo> loopData) {
        this.loopData = loopData;
    }

    public void setOnLoadImageViewListener(OnLoadImageViewListener listener) {
        this.onLoadImageViewListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.onBannerItemClickListener = listener;
    }

    /**
     * Shows loopData from its first banner and starts turning the pages (with more than one).
     */
    public void startLoop() {
        handler.removeCallbacks(nextPage);
        viewPager.setAdapter(new BannerAdapter());
        int size = loopData == null ? 0 : loopData.size();
        viewPager.setCurrentItem(size > 1 ? LOOP_PAGES * size : 0, false);
        looping = size > 1;
        if (looping) {
            handler.postDelayed(nextPage, loop_ms);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (looping) {
            handler.removeCallbacks(nextPage);
            handler.postDelayed(nextPage, loop_ms);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = loopData == null ? 0 : loopData.size();
            return size > 1 ? size * LOOP_PAGES * 2 : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % loopData.size();
            ImageView imageView = onLoadImageViewListener != null
                    ? onLoadImageViewListener.createImageView(container.getContext())
                    : new ImageView(container.getContext());
            if (onLoadImageViewListener != null) {
                onLoadImageViewListener.onLoadImageView(imageView, loopData.get(index).url);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        onBannerItemClickListener.onBannerClick(index, loopData);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
