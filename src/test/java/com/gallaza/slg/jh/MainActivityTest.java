/*
 * Drives MainActivity under Robolectric and checks what it sends to the game's JS, to the QuickSDK
 * singletons and to the window. Each test calls launch or launchReady first. It then plays JS
 * messages through engine.callFromJs, answers permission requests, or moves the lifecycle with
 * controller. Results are read back from engine.getJsCalls, the SDK getters, logs, toasts, dialogs
 * and the decor view's system UI flags. The SDK classes keep one static instance each, so setUp
 * resets the state later assertions rely on before any launch. Posted work, such as the delayed
 * login and the launch image removal, only runs once the main looper is idled.
 */
package com.gallaza.slg.jh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tests mask the decor view's flags with this set, so extra bits that the activity or the
     * platform add do not fail the comparison.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Role fields without braces, so a test can put action_type and an optional party in front and
     * close the object itself; removing "gold:100," leaves one key missing.
     */
    private static final String ROLE = "server_id:7,server_name:'S7',user_name:'Hero',uid:42,gold:100,"
            + "vip:3,level:10,bornTime:1600000000,party_id:5,topFight:999";
    /**
     * total_charge is 650 while pay expects an amount of 6, which matches 650 / 100 with the
     * remainder dropped; there is no vip key, and pay expects vip level "0".
     */
    private static final String ORDER = "{server_id:7,server_name:'S7',role_name:'Hero',role_id:42,"
            + "role_level:10,role_create_time:'1600000000',out_trade_no:'cp-1',product_name:'Gems',"
            + "product_amount:3,total_charge:650,product_desc:'60 gems',item_id:11,extraParam:'x'}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EgretNativeAndroid engine;

    /**
     * Values set by an earlier test stay in the static instances, so this restores a signed-in
     * account with a null token, channel 1, no channel exit dialog, unpaid payments and an empty
     * lifecycle record. Role and order reports are not reset, which is why tests compare against
     * the object they saw before acting.
     */
    @Before
    public void setUp() {
        // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's form, with the major version in the high 16
        // bits.
        setGlEsVersion(0x20000);
        User.getInstance().setAccount(new UserInfo("u1", "alice", null));
        Extend.getInstance().setChannelType(1);
        QuickSDK.getInstance().setShowExitDialog(false);
        Payment.getInstance().setPaid(false);
        Sdk.getInstance().getCalls().clear();
    }

    private void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Permissions are granted before setup so the activity's check already finds them; with false
     * it has to request them. setup runs create, start and resume, and activity and engine are
     * only valid after this call.
     */
    private void launch(boolean permissionsGranted) {
        if (permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = EgretNativeAndroid.getLast();
    }

    private void launchReady() {
        launch(true);
        // With permissions granted, this JS init is what the tests expect to trigger sign-in and
        // the first setSdkUserInfo and pushScreenInfo messages.
        engine.callFromJs("onEgretInit", "");
    }

    /**
     * Messages sent to JS under one name, in sending order; each recorded call is a name and
     * message pair.
     */
    private List<String> sentToJs(String name) {
        List<String> messages = new ArrayList<String>();
        for (String[] call : engine.getJsCalls()) {
            if (call[0].equals(name)) {
                messages.add(call[1]);
            }
        }
        return messages;
    }

    /**
     * With no message of that name, get(-1) throws, so callers only use this where a send is
     * expected.
     */
    private JSONObject lastSentToJs(String name) throws Exception {
        List<String> messages = sentToJs(name);
        return new JSONObject(messages.get(messages.size() - 1));
    }

    private int systemUiFlags() {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    private void clearSystemUiFlags() {
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Test
    public void launch_loadsGameUnderLaunchImageAndSetsUpScreen() {
        // Landscape is set true before launch to show that launching turns it off; channel 7 must
        // reach the URL's quickChannelId.
        QuickSDK.getInstance().setIsLandScape(true);
        Extend.getInstance().setChannelType(7);
        launch(true);

        assertTrue(engine.getUrl().startsWith("https://game.example/slg/index.php?"));
        assertTrue(engine.getUrl().endsWith("&exver=tianzi&quickChannelId=7"));
        assertEquals(30, engine.config.fpsLogTime);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Expected view tree: the content view holds the engine's root layout, which holds a
        // MyImageView with a drawable stretched by FIT_XY.
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));
        ImageView launchImage = (ImageView) engine.getRootFrameLayout().getChildAt(0);
        assertTrue(launchImage instanceof MyImageView);
        assertTrue(launchImage.getDrawable() != null);
        assertEquals(ImageView.ScaleType.FIT_XY, launchImage.getScaleType());
        assertFalse(QuickSDK.getInstance().isLandScape());
        assertEquals(IMMERSIVE, systemUiFlags() & IMMERSIVE);
    }

    @Test
    public void launch_withoutGlEs2_toastsAndStops() {
        // 0x10000 is below the 2.0 that setUp sets; launching is then expected to toast, load no
        // URL and never reach Sdk.onCreate.
        setGlEsVersion(0x10000);
        launch(true);

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(engine.getUrl());
        assertFalse(Sdk.getInstance().getCalls().contains("onCreate"));
    }

    @Test
    public void permissionsGranted_signsInAndSendsUserInfoOnEgretInit() throws Exception {
        launch(true);
        // Sign-in waits for JS init even when permissions are already granted.
        assertTrue(sentToJs("setSdkUserInfo").isEmpty());

        engine.callFromJs("onEgretInit", "");

        JSONObject userInfo = lastSentToJs("setSdkUserInfo");
        assertEquals("u1", userInfo.getString("uid"));
        assertEquals("alice", userInfo.getString("account"));
        // The account was made with a null token, yet the message carries an empty string;
        // channelId 1 comes from setUp's channel type.
        assertEquals("", userInfo.getString("token"));
        assertEquals(1, userInfo.getInt("channelId"));    }

    @Test
    public void permissionsRequested_grantedAfterEgretInit_signsInAndSendsAtOnce() throws Exception {
        launch(false);
        engine.callFromJs("onEgretInit", "");
        // Without granted permissions, the activity asks for both under request code 1, and
        // nothing goes to JS yet.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(sentToJs("setSdkUserInfo").isEmpty());

        // One grant and one denial is still expected to sign in. A later result with empty arrays
        // must not send a second setSdkUserInfo, so the count stays 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("u1", lastSentToJs("setSdkUserInfo").getString("uid"));

        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(1, sentToJs("setSdkUserInfo").size());
    }

    @Test
    public void loginFailure_sendsNothing_thenJsLoginSignsIn500msLaterAndHidesNavKeys() throws Exception {
        // A null account makes User.login answer through onFailed, so JS init sends nothing.
        User.getInstance().setAccount(null);
        launchReady();
        assertTrue(sentToJs("setSdkUserInfo").isEmpty());

        User.getInstance().setAccount(new UserInfo("u2", "bob", "t2"));
        // Flags are cleared so the final check proves the login path hides the navigation keys
        // again.
        clearSystemUiFlags();
        engine.callFromJs("login", "");
        // The main looper is paused, so idleFor moves the clock. At 499 ms the delayed sign-in has
        // not run; one more millisecond reaches 500 and it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(sentToJs("setSdkUserInfo").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals("bob", lastSentToJs("setSdkUserInfo").getString("account"));
        assertEquals(IMMERSIVE, systemUiFlags() & IMMERSIVE);
    }

    @Test
    public void screenInfo_withoutNotch_sendsSizesAndZerosOnEgretInit() throws Exception {
        launch(true);
        assertTrue(sentToJs("pushScreenInfo").isEmpty());
        engine.callFromJs("onEgretInit", "");

        JSONObject screenInfo = lastSentToJs("pushScreenInfo");
        // The expected width and height are the display's real size.
        android.graphics.Point size = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, screenInfo.getInt("screenPixelWidth"));
        assertEquals(size.y, screenInfo.getInt("screenPixelHeight"));
        assertEquals(0, screenInfo.getInt("liuhaiRight"));
        assertEquals(0, screenInfo.getInt("liuhaiBottom"));
    }

    @Test
    public void screenInfo_withNotch_sendsFirstNotchRect() throws Exception {
        // A cutout whose only bounding rect is the top one, from (400, 0) to (680, 80); its four
        // edges are expected as liuhaiLeft, liuhaiTop, liuhaiRight and liuhaiBottom.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        launchReady();

        JSONObject screenInfo = lastSentToJs("pushScreenInfo");
        assertEquals(400, screenInfo.getInt("liuhaiLeft"));
        assertEquals(0, screenInfo.getInt("liuhaiTop"));
        assertEquals(680, screenInfo.getInt("liuhaiRight"));
        assertEquals(80, screenInfo.getInt("liuhaiBottom"));
    }

    @Test
    public void onShowLoginView_removesLaunchImage() {
        launchReady();
        engine.callFromJs("onShowLoginView", "");
        // Removal runs on the main looper, so the view is only gone after idling. A second call
        // with no image left must not throw and leaves 0 children.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, engine.getRootFrameLayout().getChildCount());

        engine.callFromJs("onShowLoginView", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
    }

    @Test
    public void onGameInit_isLogged_andRequestImeiPermissionIsRegistered() {
        launchReady();
        engine.callFromJs("onGameInit", "level loaded");
        // requestImeiPermission has no assertion: the test only needs the call to return without
        // throwing.
        engine.callFromJs("requestImeiPermission", "");

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            // The expected log line is the prefix, then the message name and its text joined by
            // one space.
            logged |= item.msg.equals("Native get message: onGameInit level loaded");
        }
        assertTrue(logged);
    }

    @Test
    public void onCopyStr_putsStringOnClipboard() {
        launchReady();
        engine.callFromJs("onCopyStr", "invite-123");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void uploadUserData_reportsCreationAndLevelUp() {
        launchReady();
        // action_type 2 is expected to report role creation, with each field copied as a string:
        // uid becomes the role ID, gold the balance, bornTime the create time and topFight the
        // power.
        engine.callFromJs("uploadUserData", "{action_type:2,party:'Wolves'," + ROLE + "}");

        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertTrue(User.getInstance().isCreateRole());
        assertEquals("7", role.getServerID());
        assertEquals("S7", role.getServerName());
        assertEquals("Hero", role.getGameRoleName());
        assertEquals("42", role.getGameRoleID());
        assertEquals("100", role.getGameBalance());
        assertEquals("3", role.getVipLevel());
        assertEquals("10", role.getGameUserLevel());
        assertEquals("Wolves", role.getPartyName());
        assertEquals("1600000000", role.getRoleCreateTime());
        assertEquals("5", role.getPartyId());
        assertEquals("999", role.getGameRolePower());

        // action_type 3 reports with createRole false, and with no party key the party name is
        // empty.
        engine.callFromJs("uploadUserData", "{action_type:3," + ROLE + "}");

        assertFalse(User.getInstance().isCreateRole());
        assertEquals("", User.getInstance().getGameRoleInfo().getPartyName());
    }

    @Test
    public void uploadUserData_otherTypeBadJsonOrMissingKey_reportsNothing() {
        launchReady();
        // Identity with the object seen before shows that none of the three calls reached
        // setGameRoleInfo.
        GameRoleInfo before = User.getInstance().getGameRoleInfo();

        // Covers action type 1, JSON cut off mid-object, and a role missing gold.
        engine.callFromJs("uploadUserData", "{action_type:1," + ROLE + "}");
        engine.callFromJs("uploadUserData", "{action_type:2,");
        engine.callFromJs("uploadUserData", "{action_type:2," + ROLE.replace("gold:100,", "") + "}");

        assertSame(before, User.getInstance().getGameRoleInfo());
    }

    @Test
    public void pay_sendsOrderAndRoleToSdk_andLogsItsAnswer() {
        launchReady();
        engine.callFromJs("pay", ORDER);

        // Order fields are expected as mapped from the order JSON: product_amount to count,
        // item_id to goods ID and extraParam to extras.
        OrderInfo order = Payment.getInstance().getOrderInfo();
        assertEquals("cp-1", order.getCpOrderID());
        assertEquals("Gems", order.getGoodsName());
        assertEquals(3, order.getCount());
        assertEquals(6, order.getAmount());
        assertEquals("60 gems", order.getGoodsDesc());
        assertEquals("11", order.getGoodsID());
        assertEquals("x", order.getExtrasParams());
        GameRoleInfo role = Payment.getInstance().getGameRoleInfo();
        assertEquals("42", role.getGameRoleID());
        assertEquals("10", role.getGameUserLevel());
        assertEquals("1600000000", role.getRoleCreateTime());
        assertEquals("0", role.getVipLevel());

        // The first pay ran unpaid, so Payment answered through onFailed. Now it answers onSuccess
        // with order ID sdk-1, and the last two sdk log lines must be the failure then the
        // success.
        Payment.getInstance().setPaid(true);
        engine.callFromJs("pay", ORDER);

        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("sdk");
        assertTrue(answers.get(answers.size() - 2).msg.startsWith("支付失败:pay failed,cpOrderID:cp-1"));
        assertTrue(answers.get(answers.size() - 1).msg.startsWith("支付成功，sdkOrderID:"));
    }

    @Test
    public void pay_badJsonOrMissingKey_startsNoPayment() {
        launchReady();
        // A body that is not JSON, or an order missing total_charge, must not reach Payment.pay.
        OrderInfo before = Payment.getInstance().getOrderInfo();

        engine.callFromJs("pay", "not json");
        engine.callFromJs("pay", ORDER.replace("total_charge:650,", ""));

        assertSame(before, Payment.getInstance().getOrderInfo());
    }

    @Test
    public void logoutAndAccountSwitch_reachJsInOrder() throws Exception {
        launchReady();
        // Earlier init messages are dropped so the count below covers only these two actions.
        engine.getJsCalls().clear();

        // JS logout goes through User.logout to one jsLogoutCallback with an empty message. The
        // channel's account switch is expected to add another jsLogoutCallback and then
        // setSdkUserInfo for the new account, three calls in all.
        engine.callFromJs("logout", "");
        User.getInstance().switchAccount(new UserInfo("u3", "carol", "t3"));

        List<String[]> calls = engine.getJsCalls();
        assertEquals(3, calls.size());
        assertEquals("jsLogoutCallback", calls.get(0)[0]);
        assertEquals("", calls.get(0)[1]);
        assertEquals("jsLogoutCallback", calls.get(1)[0]);
        assertEquals("setSdkUserInfo", calls.get(2)[0]);
        assertEquals("u3", new JSONObject(calls.get(2)[1]).getString("uid"));
    }

    @Test
    public void hideNavKey_fromJsResumeAndFocus_setsImmersiveFlags() {
        // Each trigger starts from cleared flags: a JS hideNavKey call, a pause then resume, and
        // regaining window focus.
        launchReady();
        clearSystemUiFlags();
        engine.callFromJs("hideNavKey", "");
        assertEquals(IMMERSIVE, systemUiFlags() & IMMERSIVE);

        clearSystemUiFlags();
        controller.pause().resume();
        assertEquals(IMMERSIVE, systemUiFlags() & IMMERSIVE);

        clearSystemUiFlags();
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, systemUiFlags() & IMMERSIVE);
    }

    @Test
    public void back_withSdkExitDialog_exitsAndFinishes() {
        // With the channel's own exit dialog, back goes to Sdk.exit, whose success is expected to
        // finish the activity. No app dialog should appear, and onKeyDown should return false.
        QuickSDK.getInstance().setShowExitDialog(true);
        launchReady();

        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void back_withoutSdkExitDialog_asksFirst() {
        // Without the channel dialog the activity shows its own: the negative button only
        // dismisses it, the positive one finishes.
        launchReady();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal from the click only shows after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycle_reachesSdkAndEngine() {
        // Without onEgretInit, the lifecycle alone must reach Sdk in this order. setup gives the
        // first onCreate, onStart and onResume, and restart adds onRestart before the second
        // onStart.
        launch(true);
        controller.pause();
        assertTrue(engine.isPaused());
        controller.stop().restart().resume();
        assertFalse(engine.isPaused());
        controller.newIntent(new Intent());
        // Sdk records the request and result codes, giving "onActivityResult 5 6".
        activity.onActivityResult(5, 6, null);
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onStart", "onResume", "onNewIntent", "onActivityResult 5 6", "onPause", "onStop",
                "onDestroy"), Sdk.getInstance().getCalls());
    }

    @Test
    public void setUserInfo_reportsRoleCreation() {
        launch(true);
        // In Gson, number properties print as 7 and 42, while a string property's toString keeps
        // its quotes. The server name is therefore expected in quoted JSON form.
        JsonObject playerRoleInfo = new JsonObject();
        playerRoleInfo.addProperty("serverId", 7);
        playerRoleInfo.addProperty("serverName", "S7");
        playerRoleInfo.addProperty("roleName", "Hero");
        playerRoleInfo.addProperty("roleId", 42);

        activity.setUserInfo(playerRoleInfo);

        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertTrue(User.getInstance().isCreateRole());
        assertEquals("7", role.getServerID());
        assertEquals(playerRoleInfo.get("serverName").toString(), role.getServerName());
        assertEquals("42", role.getGameRoleID());
        // The expected party name is a fixed value, not read from the object.
        assertEquals("无敌联盟", role.getPartyName());
    }
}
