/*
 * Fades the desktop menu grid over a five-second countdown that ticks every 50 ms. The first two
 * seconds leave the grid alone. The last three lower the alpha of its grey background by 5 per
 * tick. At the end, alpha is set to 0 and the grid is hidden.
 */
package incendo.vectir.androidclient.profiles;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;

final class MenuBarFadeTimer extends CountDownTimer {
    final DesktopProfileActivity activity;


    MenuBarFadeTimer(DesktopProfileActivity activity) {
        super(5000, 50);
        this.activity = activity;
    }
    @Override
    public final void onFinish() {
        activity.menuAlpha = 0;
        activity.desktopMenuGrid.setVisibility(View.GONE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (millisUntilFinished <= 3000) {
            activity.menuAlpha-=5;
            // A negative alpha is never applied, so the colour keeps its last non-negative value
            // until onFinish hides the grid.
            if (activity.menuAlpha >= 0) {
                new StringBuilder("menuBarAlpha = ").append(String.valueOf(activity.menuAlpha));
                activity.desktopMenuGrid.setBackgroundColor(Color.argb(activity.menuAlpha, 85, 85, 85));
            }
        }
    }
}
