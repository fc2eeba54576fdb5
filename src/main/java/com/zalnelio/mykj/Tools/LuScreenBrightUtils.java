package com.zalnelio.mykj.Tools;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen brightness on the 0..255 scale of Settings.System.SCREEN_BRIGHTNESS. setBrightness only
 * changes the given activity's window, the system setting stays as it is.
 */
public class LuScreenBrightUtils {

    /** The system brightness, 0..255 (125 when the setting can't be read). */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static void setBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }
}
