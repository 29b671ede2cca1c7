// Replacement for the notch library com.smarx.notchlib, written on the platform's own display
// cutout API: Android 9 lays the window out into the cutout, Android 10 reads it off the display.
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

/**
 * Below Android 10, getNotchInfo always reports no notch in this replacement, unlike the notch
 * library, which also detects notches on Android 9 and on older vendor devices.
 */
public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            if (cutout != null) {
                info.notchRects.addAll(cutout.getBoundingRects());
                info.hasNotch = !info.notchRects.isEmpty();
            }
        }
        callback.onResult(info);
    }
}
