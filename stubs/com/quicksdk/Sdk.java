// Stand-in for QuickSDK, the sign-in and payment SDK, which is not rebuilt: it records the
// activity's lifecycle calls in order, and answers init and exit with success.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    private final List<String> calls = new ArrayList<String>();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    /** For the host's side: the lifecycle calls so far, in order. */
    public List<String> getCalls() {
        return calls;
    }

    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    public void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    public void onStop(Activity activity) {
        calls.add("onStop");
    }

    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode + " " + resultCode);
    }
}
