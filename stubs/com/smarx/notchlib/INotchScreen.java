// Replacement for the notch library com.smarx.notchlib: the result and callback types.
package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {

    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<Rect>();
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }
}
