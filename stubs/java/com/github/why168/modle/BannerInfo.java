// Stand-in for why168 LoopViewPagerLayout's com.github.why168.modle.BannerInfo (not served by any
// registry): a banner's image source (any type the image loader takes) and title.
package com.github.why168.modle;

public class BannerInfo<T> {
    public T url;
    public String title;

    public BannerInfo(T url, String title) {
        this.url = url;
        this.title = title;
    }
}
