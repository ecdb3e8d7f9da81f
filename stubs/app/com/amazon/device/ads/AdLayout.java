// Stand-in for the Amazon Mobile Ads SDK's AdLayout (com.amazon.device.ads): a plain view showing a
// solid "Ad" placeholder (320x50 dp). It loads nothing and sends nothing.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView {
    public AdLayout(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x30, 0x60, 0x80));
        setHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public boolean loadAd(AdTargetingOptions options) {
        return true;
    }

    public void destroy() {
    }
}
