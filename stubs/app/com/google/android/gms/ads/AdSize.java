// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which is not in the build.
// Only the banner sizes the app uses exist, under the SDK's public constant names, in dp.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full width, like the SDK's SMART_BANNER (the app's initial value). */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    /** 728x90 (screens over 8 inches). */
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    /** 468x60 (screens over 6 inches). */
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    /** 320x50 (default). */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
