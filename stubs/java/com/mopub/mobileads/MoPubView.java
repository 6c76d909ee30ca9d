/*
 * Stand-in for the ad SDK's banner view, which is not served and is an ad service: a plain, empty
 * view with the members the activities call. It shows nothing and contacts nobody.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setKeywords(String keywords) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
