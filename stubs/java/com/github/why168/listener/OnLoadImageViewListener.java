// Stand-in for why168 LoopViewPagerLayout's com.github.why168.listener.OnLoadImageViewListener (not served).
package com.github.why168.listener;

import android.content.Context;
import android.widget.ImageView;

public interface OnLoadImageViewListener {
    void onLoadImageView(ImageView view, Object parameter);

    ImageView createImageView(Context context);
}
