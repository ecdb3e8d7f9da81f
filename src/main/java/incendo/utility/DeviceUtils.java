/*
 * Static helper that reads the Android device id; IapActivity sends it as the purchase's developer
 * payload.
 */
package incendo.utility;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * This device's id (Settings.Secure.ANDROID_ID).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
