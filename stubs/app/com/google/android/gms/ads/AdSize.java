// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), which is not in the build.
// The app names the sizes by their ProGuard-shortened field names; these map to the SDK's banner sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /** SMART_BANNER-like, full width (the app's initial value). */
    public static final AdSize g = new AdSize(-1, 50);
    /** LEADERBOARD (screens over 8 inches). */
    public static final AdSize d = new AdSize(728, 90);
    /** FULL_BANNER (screens over 6 inches). */
    public static final AdSize b = new AdSize(468, 60);
    /** BANNER (default). */
    public static final AdSize a_3 = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
