package com.gallaza.slg.jh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host. This does the host's part: a device with OpenGL ES 3.0,
 * MainActivity launched, the permissions granted, an account signed in through the SDK stand-in
 * and the game's JS played through the engine stand-in. Run by the README's start command; the
 * test run leaves it out (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo glEs3 = new ConfigurationInfo();
        glEs3.reqGlEsVersion = 0x30000;
        shadowOf(activityManager).setDeviceConfigurationInfo(glEs3);
        User.getInstance().setAccount(new UserInfo("10001", "player1", "token-abc"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume().get();
        EgretNativeAndroid engine = EgretNativeAndroid.getLast();
        FrameLayout root = engine.getRootFrameLayout();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("MainActivity created; game URL: " + engine.getUrl());
        System.out.println("content is the engine's root layout: " + (content.getChildAt(0) == root));
        System.out.println("launch image over it: " + (root.getChildAt(0) instanceof MyImageView));

        System.out.println("permissions requested: " + shadowOf(activity).getLastRequestedPermission()
                .requestedPermissions.length + "; answering granted");
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        System.out.println("JS calls onEgretInit, then onShowLoginView");
        engine.callFromJs("onEgretInit", "");
        engine.callFromJs("onShowLoginView", "");
        shadowOf(Looper.getMainLooper()).idle();

        for (String[] call : engine.getJsCalls()) {
            System.out.println("to JS " + call[0] + ": " + call[1]);
        }
        System.out.println("launch image gone: " + (root.getChildCount() == 0));
    }
}
