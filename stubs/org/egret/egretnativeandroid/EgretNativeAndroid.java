// Stand-in for the Egret native engine, which runs and renders the game's JavaScript. It is not
// rebuilt: it keeps the game URL, gives the root layout, registers the bridges and records the
// calls made to JS, so that the host's side (the start example and the tests) can play the JS.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    private static final String TAG = "EgretNativeAndroid";
    private static EgretNativeAndroid last;

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> bridges =
            new HashMap<String, INativePlayer.INativeInterface>();
    private final List<String[]> jsCalls = new ArrayList<String[]>();
    private FrameLayout rootFrameLayout;
    private String url;
    private boolean paused;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    /** For the host's side: the engine made last. */
    public static EgretNativeAndroid getLast() {
        return last;
    }

    public boolean checkGlEsVersion() {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        bridges.put(name, callback);
    }

    /** A call to JS. */
    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "to JS " + name + ": " + message);
        jsCalls.add(new String[]{name, message});
    }

    /** For the host's side: plays the game's JS calling the bridge registered under name. */
    public void callFromJs(String name, String message) {
        INativePlayer.INativeInterface bridge = bridges.get(name);
        if (bridge == null) {
            throw new IllegalArgumentException("No bridge registered as " + name);
        }
        bridge.callback(message);
    }

    /** For the host's side: the calls to JS so far, in order, each as {name, message}. */
    public List<String[]> getJsCalls() {
        return jsCalls;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPaused() {
        return paused;
    }
}
