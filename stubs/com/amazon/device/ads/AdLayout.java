// Stand-in for Amazon Mobile Ads: AdLayout, the banner view.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    public AdLayout(Context context) {
        super(context);
    }
}
