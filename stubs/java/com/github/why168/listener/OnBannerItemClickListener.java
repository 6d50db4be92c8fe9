// Stand-in for why168 LoopViewPagerLayout's com.github.why168.listener.OnBannerItemClickListener (not served).
package com.github.why168.listener;

import com.github.why168.modle.BannerInfo;

import java.util.ArrayList;

public interface OnBannerItemClickListener {
    void onBannerClick(int index, ArrayList<BannerInfo> banner);
}
