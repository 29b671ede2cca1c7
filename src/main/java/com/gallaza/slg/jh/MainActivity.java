/*
 * Runs a game inside the Egret native runtime in one Activity and connects it to a login and
 * payment SDK. onCreate configures the engine and registers named JS handlers before loading the
 * page. When SDK use is on, it also starts SDK setup first and appends the channel type to the
 * page address. A full-screen image covers the engine until the game asks for it to be removed. JS
 * calls in through the handlers for login, pay, role reports and clipboard copies, and the
 * activity sends user, phone and screen data back through callExternalInterface only after the
 * engine reports onEgretInit. Lifecycle events are forwarded to the SDK, and the engine is paused
 * and resumed with the activity.
 */
package com.gallaza.slg.jh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * Fields here are written by engine handlers, SDK notifiers and lifecycle methods alike, so each
 * push method checks both its data and isEgretInit before sending.
 */
public class MainActivity extends Activity {

    private final String TAG = MainActivity.class.getSimpleName();



    //白鹭引擎初始化完成
    private boolean isEgretInit;

    /**
     * Holds the launch image from showLoadingView until hideLoadingView sets it back to null.
     */
    private MyImageView launchScreenImageView = null;
    /**
     * The engine's root layout, assigned only after initialize succeeds; it stays null if onCreate
     * returns early.
     */
    private FrameLayout rootLayout = null;
    private EgretNativeAndroid nativeAndroid;

    /**
     * Created by the first onUserLogin and reused afterwards, so an account switch overwrites uid,
     * account and token. A channelId key from an earlier login is kept if the later channel type
     * is null.
     */
    private JSONObject sdkUserInfo;
    private String baseUrl;
    /**
     * When false, onCreate skips SDK setup and the pay and uploadUserData handlers return at once.
     */
    private Boolean isUseSdk = true;
    /**
     * Set from the channel type at each login and read by onDestroy; it is null until a login
     * succeeds.
     */
    private Integer channelId;




    private NotchScreenManager notchScreenManager;

    /**
     * These are boxed Integers so that null can mean not measured yet; pushScreenInfo uses a null
     * liuhaiBottom to tell that the notch result has not arrived.
     */
    private Integer liuhaiLeft,liuhaiRight,liuhaiTop,   liuhaiBottom,screenPixelWidth,screenPixelHeight,appPixelWidth,appPixelHeight;

    /**
     * pushPhoneInfo sends this only when it is non-null and the engine is ready.
     */
    private JSONObject phoneInfo;

    /**
     * The notch manager is fetched once at construction so that checkScreenAndLiuhai can use it
     * after the window exists.
     */
    public MainActivity () {
        notchScreenManager = NotchScreenManager.getInstance();
    }

    /**
     * If the GL check or engine initialize fails, the method returns before setting a content
     * view, immersive mode or the screen measurement, so rootLayout stays null. In the SDK branch,
     * SDK setup runs before the page address is finished and loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);



        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        baseUrl = "https://game.example/slg/index.php?platform=elang_java_bt2&ver=https&testgcid=115008&isweb=1&exver=tianzi";

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;


        // Handlers are registered before initialize, so they are in place by the time the page
        // starts loading.
        setExternalInterfaces();
        // With adjust-resize, the window shrinks when the soft keyboard opens instead of being
        // covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Log.d(TAG, "onCreate");

        if(isUseSdk) {
            // The SDK gets onCreate before initSdk, which either initialises it or requests
            // permissions and waits for onRequestPermissionsResult.
            Sdk.getInstance().onCreate(MainActivity.this);
            initSdk();
            //添加cid参数
            baseUrl = baseUrl + "&quickChannelId=" + Extend.getInstance().getChannelType();

            if (!nativeAndroid.initialize(baseUrl)) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }

            // The launch image is added to the same FrameLayout after the engine content, so it
            // draws on top until onShowLoginView removes it.
            setContentView(nativeAndroid.getRootFrameLayout());
            rootLayout = nativeAndroid.getRootFrameLayout();
            showLoadingView();
        } else {
            if (!nativeAndroid.initialize(baseUrl)) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();

                return;
            }

            setContentView(nativeAndroid.getRootFrameLayout());
            rootLayout = nativeAndroid.getRootFrameLayout();
            showLoadingView();
        }
        // Tells the SDK the game is not in landscape.
        QuickSDK.getInstance().setIsLandScape(false);
        // Failures in either call are only logged. checkScreenAndLiuhai catches Error itself, and
        // exceptions from it land here.
        try {
            hideNavKey();
            checkScreenAndLiuhai();
        } catch (Exception e) {
            Log.d(TAG,"设置虚拟键盘隐藏失败1"+e.toString());
        }
    }

    /**
     * getSize gives the area the app can use, and on API 17 and above getRealSize gives the full
     * panel. On a device whose navigation bar takes 126 pixels, a 1080x2340 panel would report an
     * app size of 1080x2214. The notch result arrives through a callback, and either branch of it
     * ends in pushScreenInfo.
     */
    private void checkScreenAndLiuhai() {

        try {
            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point appSize = new Point();
            display.getSize(appSize);

            appPixelWidth = appSize.x;
            appPixelHeight = appSize.y;

            // Screen size defaults to app size so older devices without getRealSize still send
            // values.
            screenPixelWidth = appSize.x;
            screenPixelHeight = appSize.y;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point screenSize = new Point();
                display.getRealSize(screenSize);
                screenPixelWidth = screenSize.x;
                screenPixelHeight = screenSize.y;
            }


            notchScreenManager.setDisplayInNotch(this);
            notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    if(notchScreenInfo.hasNotch) {
                        // Because of the break, only the first cutout rectangle is stored, even
                        // when a device reports more than one.
                        for (Rect rect : notchScreenInfo.notchRects) {
                            liuhaiLeft = rect.left;
                            liuhaiTop = rect.top;
                            liuhaiRight = rect.right;
                            liuhaiBottom = rect.bottom;
                            pushScreenInfo();
                            break;
                        }
                    } else {
                        // Zeros mark a measured device without a notch, so pushScreenInfo's null
                        // check passes.
                        liuhaiLeft = 0;
                        liuhaiTop = 0;
                        liuhaiRight = 0;
                        liuhaiBottom = 0;
                        pushScreenInfo();
                    }
                }
            });
        } catch (Error error) {
            Log.i(TAG, "checkScreenAndLiuhai error ");
        }
    }
    private  void pushScreenInfo () {
        // Sends nothing until both the notch result has arrived (liuhaiBottom is null before that)
        // and the engine has reported onEgretInit. It is called on both, so whichever of the two
        // comes second sends the data.
        if(liuhaiBottom != null && isEgretInit) {
            try {
                JSONObject screenInfo = new JSONObject();
                screenInfo.put("screenPixelWidth", screenPixelWidth);
                screenInfo.put("screenPixelHeight", screenPixelHeight);
                screenInfo.put("appPixelWidth", appPixelWidth);
                screenInfo.put("appPixelHeight", appPixelHeight);

                screenInfo.put("liuhaiBottom", liuhaiBottom);
                screenInfo.put("liuhaiTop", liuhaiTop);
                screenInfo.put("liuhaiLeft", liuhaiLeft);
                screenInfo.put("liuhaiRight", liuhaiRight);
                nativeAndroid.callExternalInterface("pushScreenInfo", screenInfo.toString());
            } catch (JSONException e) {;}
        }
    }

    /**
     * Both permissions must already be granted to initialise here. Otherwise both are requested
     * with code 1, and onRequestPermissionsResult completes the setup. Any exception from the
     * check also leads to the request.
     */
    public void initSdk() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
            ) {
                initQkNotifiers();
                // Notifiers are registered before init, so the init result reaches the
                // InitNotifier, whose success starts login.
                Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");

            }else{
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    /**
     * Does nothing at API 11 and below. It is called again from onResume, focus changes, login and
     * JS, because those events can bring the system bars back.
     */
    public void hideNavKey() {
        Log.d(TAG,"设置虚拟按钮隐藏"+Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
//19以上版本带导航按钮手机
            Log.d(TAG, "设置虚拟按钮隐藏");
            View decorView = getWindow().getDecorView();
            // setSystemUiVisibility replaces the whole flag set, so this call is overridden by the
            // next one, which includes LAYOUT_STABLE again. With the sticky immersive flag, a
            // swipe shows the bars briefly and they hide again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Each name becomes a function that JS can call with one string message, and the matching
     * callback receives that string.
     */
    private void setExternalInterfaces() {

        nativeAndroid.setExternalInterface("onEgretInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: onEgretInit " );
                // Marks JS as ready, then re-sends user info, phone info and screen info that may
                // have arrived before the engine finished loading.
                isEgretInit = true;
                sendUserInfoToJs();
                pushPhoneInfo();
                pushScreenInfo();
            }
        });

        // This handler is the only caller of hideLoadingView, so the launch image stays up until
        // the game sends this message.
        nativeAndroid.setExternalInterface("onShowLoginView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: onShowLoginView ");

                hideLoadingView();
            }
        });

        nativeAndroid.setExternalInterface("onGameInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: onGameInit " + message);
            }
        });

        // The boolean result from copyStr is ignored, and a failed copy is silent.
        nativeAndroid.setExternalInterface("onCopyStr", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                copyStr(message);
                Log.d(TAG, "Native get message: onCopyStr " + message);
            }
        });

        // A message that is not a JSON object fails in the constructor and is only logged.
        nativeAndroid.setExternalInterface("uploadUserData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "玩家信息上报:" + message );
                //判断当前渠道是否使用sdk层的上报
                if(!isUseSdk) {return;}
                try {
                    JSONObject userData = new JSONObject(message);
                    uploadUserData(userData);
                } catch (Exception e) {
                    Log.d("uploadUserData error", e.getMessage());
                }
            }
        });
        // Parse or pay errors are caught here without any log, so a bad message leaves no trace
        // beyond the log line above.
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                //判断当前渠道是否使用sdk层的支付
                if(!isUseSdk) {return;}
                Log.d("sdk pay", message);

                try {

                    JSONObject payInfo = new JSONObject(  message );

                    pay(payInfo);

                } catch (Exception e) {

                }
            }
        });
        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                logout();
            }
        });
        // new Handler() binds to the looper of the thread running this callback and posts login
        // 500 ms later. Exceptions from login are logged.
        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            login();
                        } catch (Exception e) {Log.d(TAG, e.toString());}
                    }
                }, 500);
            }
        });
        nativeAndroid.setExternalInterface("hideNavKey", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    hideNavKey();
                } catch (Exception e) {
                    Log.d(TAG,"设置虚拟键盘隐藏失败 jsHideNavKey"+e.toString());
                }
            }
        });
        nativeAndroid.setExternalInterface("requestImeiPermission", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
    }

    /**
     * Starts the SDK login UI and then applies the immersive flags again. The result arrives later
     * through the LoginNotifier.
     */
    private void login(){
        User.getInstance().login(MainActivity.this);
        try {
            hideNavKey();
        } catch (Exception e) {
            Log.d(TAG,"设置虚拟键盘隐藏失败1"+e.toString());
        }
    }

    private void pushPhoneInfo () {
        if( phoneInfo != null && isEgretInit ) {
            String phoneInfoStr = phoneInfo.toString();
            nativeAndroid.callExternalInterface("setPhoneInfo", phoneInfoStr);
            Log.d(TAG, "pushPhoneInfo: " + phoneInfoStr );
        }
    }



    /**
     * Puts the text on the clipboard as plain text labelled "Label"; for example, "ABC123" becomes
     * the primary clip. It returns false if the clipboard service is missing, which throws on
     * setPrimaryClip, or if any other exception occurs.
     */
    private boolean copyStr (String str) {
        boolean result = false;
        try{
            ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label",str);
            cm.setPrimaryClip(clipData);
            result = true;
        }catch (Exception e) {

        }
        return  result;
    }



    /**
     * A successful logout reaches the LogoutNotifier, which calls onSdkLogout to notify JS.
     */
    private void logout()
    {
        User.getInstance().logout(MainActivity.this);
    }


    /**
     * This needs rootLayout, so onCreate calls it only after setContentView. The view is created
     * before the asset is opened, so on a read failure the field is set but nothing is added, and
     * only a log line remains. FIT_XY stretches the image to fill the layout and ignores its
     * aspect ratio.
     */
    private void showLoadingView()
    {
        try {
            launchScreenImageView = new MyImageView(this);

            InputStream stream = getResources().getAssets().open("game/resource/assets/slgpreload/login/preloader_login.jpg");
            Drawable drawable = Drawable.createFromStream(stream, "src");
            stream.close();
            launchScreenImageView.setImageDrawable(drawable);
            launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


            rootLayout.addView(launchScreenImageView, params);
        }catch (Exception e) {
            Log.d(TAG, "显示loadingview报错");
            Log.d(TAG, e.toString());
        }
    }

    /**
     * View changes are posted to the UI thread. The field is nulled here, so a later call finds no
     * image and does nothing. Clearing the drawable callback drops the drawable's reference to the
     * view.
     */
    private void hideLoadingView()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (launchScreenImageView == null) return;
                rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                if (drawable != null) drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }

    /**
     * Null fields from the SDK become empty strings, and channelId is added only when non-null. An
     * exception while building the object is logged, and sendUserInfoToJs still runs with whatever
     * was stored.
     */
    private void onUserLogin(UserInfo userInfo) {
        try {
            Log.d("sdk uid", String.valueOf(userInfo.getUID()));
            Log.d("sdk account", String.valueOf(userInfo.getUserName()));

            if(sdkUserInfo == null) {
                sdkUserInfo = new JSONObject();
            }
            sdkUserInfo.put("uid", userInfo.getUID() != null ? userInfo.getUID() : "" );
            sdkUserInfo.put("account",userInfo.getUserName() != null ? userInfo.getUserName() : "");
            sdkUserInfo.put("token", userInfo.getToken() != null ? userInfo.getToken() : "" );

            channelId = Extend.getInstance().getChannelType();
            if(channelId != null)  {
                Log.d("sdk channel", channelId.toString() );
                sdkUserInfo.put( "channelId", channelId );
            }

        } catch (Exception e) {
            Log.d("sdk", "设置登录数据错误");
        }
        sendUserInfoToJs();
    }

    /**
     * Called from both onEgretInit and onUserLogin, so whichever comes second delivers the user
     * info. Each log line names the missing condition.
     */
    private void sendUserInfoToJs() {
        if(isEgretInit && sdkUserInfo != null) {
            Log.d(TAG,  "sendUserInfoToJs");
            nativeAndroid.callExternalInterface("setSdkUserInfo", sdkUserInfo.toString());
        } else {
            if(!isEgretInit) {
                Log.d(TAG, "发送信息到js层失败:白鹭文件未下载");
            }
            if(sdkUserInfo == null) {
                Log.d(TAG, "发送信息到js层失败:玩家数据未初始化");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides, which is READ_PHONE_STATE in the order initSdk requests
        // them, and the request code is not checked. If it is granted, notifiers are set and the
        // SDK is initialised here. If it is denied, the process is ended. Empty results come
        // from an interrupted request and decide nothing.
        if (grantResults.length == 0) return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initQkNotifiers();
            Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
        }else{
            System.exit(0);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    /**
     * The SDK is paused before the engine. onResume reverses this and applies the immersive flags
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);

        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);

        nativeAndroid.resume();
        try {
            hideNavKey();
        } catch (Exception e) {
            Log.d(TAG,"设置虚拟键盘隐藏失败1"+e.toString());
        }
    }

    /**
     * Runs on both gaining and losing focus, and applies the immersive flags each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG,"onWindowFocusChanged");
        try {
            hideNavKey();
        } catch (Exception e) {
            Log.d(TAG,"设置虚拟键盘隐藏失败onWindowFocusChanged"+e.toString());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    /**
     * The null check comes before the comparison, so the Integer is only unboxed when set. The
     * process ends here only when a login on channel 90 has happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
        //渠道90销毁时结束进程
        if(channelId != null && channelId == 90) {
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    /**
     * Results from screens the SDK opened are passed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    private void uploadUserData (JSONObject userData) {
        try {
            int action_type = userData.getInt("action_type");

            // Only action_type 2 (role creation) and 3 (level-up, per the log text) are reported.
            // Other types are ignored. Any missing key but party makes org.json throw, and then
            // nothing is reported; a missing party is reported as "".
            if (action_type == 2 || action_type == 3) {
                GameRoleInfo roleInfo = new GameRoleInfo();
                // org.json get returns the stored value, and toString turns numbers into text, so
                // a server_id of 12 becomes "12". Gender, party role, profession and friend list
                // are fixed values.
                roleInfo.setServerID(userData.get("server_id").toString());
                roleInfo.setServerName(userData.get("server_name").toString());
                roleInfo.setGameRoleName(userData.get("user_name").toString());
                roleInfo.setGameRoleID(userData.get("uid").toString());
                roleInfo.setGameBalance(userData.get("gold").toString());
                roleInfo.setVipLevel(userData.get("vip").toString());
                roleInfo.setGameUserLevel(userData.get("level").toString());
                String party = userData.opt("party") != null ? userData.opt("party").toString() : "";
                roleInfo.setPartyName(party);
                roleInfo.setRoleCreateTime(userData.get("bornTime").toString());
                roleInfo.setPartyId(userData.get("party_id").toString());
                roleInfo.setGameRoleGender("男");
                roleInfo.setGameRolePower(userData.get("topFight").toString());
                roleInfo.setPartyRoleId("1");
                roleInfo.setPartyRoleName("无");
                roleInfo.setProfessionId("1");
                roleInfo.setProfession("无");
                roleInfo.setFriendlist("无");

                boolean isCreateRole = action_type == 2;
                Log.d("sdk uploadUser", isCreateRole ? "上报创角" : "上报升级");
                User.getInstance().setGameRoleInfo(this, roleInfo, isCreateRole);
            }
        } catch (Exception e) {
            Log.d("sdk error", e.getMessage());
        }

    }



    /**
     * Back goes to exit() instead of super.onKeyDown; every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("onKeyDown", "返回按钮点击" );
            exit();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * If the SDK shows its own exit dialog, exit is called directly. Otherwise a confirm dialog
     * calls it only on the positive button, and the negative button just closes it. A successful
     * exit reaches the ExitNotifier, which finishes the activity.
     */
    private void exit (){
        Log.d("sdk isShowExitDialog", QuickSDK.getInstance().isShowExitDialog() ? "有退出框" : "没有退出框");
        if(QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(this);
        }else{
            new AlertDialog.Builder(this).setTitle("退出").setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Sdk.getInstance().exit(MainActivity.this);
                }
            }).setNegativeButton("取消", null).show();
        }
    }
    
    /**
     * Takes a Gson JsonObject. toString on a Gson element returns its JSON text, so a string value
     * s1 is passed with its quotes as "\"s1\"". Apart from the four id and name fields, every
     * value is fixed, and the call reports a role creation.
     */
    public void setUserInfo (JsonObject playerRoleInfo) {
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(playerRoleInfo.get("serverId").toString());
        roleInfo.setServerName(playerRoleInfo.get("serverName").toString());
        roleInfo.setGameRoleName(playerRoleInfo.get("roleName").toString());
        roleInfo.setGameRoleID(playerRoleInfo.get("roleId").toString());
        roleInfo.setGameUserLevel("12");
        roleInfo.setVipLevel("9");
        roleInfo.setGameBalance("5000");
        roleInfo.setGameUserLevel("12");
        roleInfo.setPartyName("无敌联盟");
        roleInfo.setRoleCreateTime("1473141432");
        roleInfo.setPartyId("1100");
        roleInfo.setGameRoleGender("男");
        roleInfo.setGameRolePower("38");

        roleInfo.setPartyRoleId("11");
        roleInfo.setPartyRoleName("帮主");
        //游戏中职业
        roleInfo.setProfessionId("38");
        roleInfo.setProfession("法师");
        //好友关系
        roleInfo.setFriendlist("无");


        User.getInstance().setGameRoleInfo(this, roleInfo, true);
    }
    
    /**
     * Missing keys make org.json throw, and the exception is logged without starting the payment.
     * total_charge is divided as an int, so 600 gives 6 and 650 also gives 6.
     */
    public void pay (JSONObject payInfo) {

        try {
            GameRoleInfo roleInfo = new GameRoleInfo();

            roleInfo.setServerID(payInfo.get("server_id").toString());
            roleInfo.setServerName(payInfo.get("server_name").toString());
            roleInfo.setGameRoleName(payInfo.get("role_name").toString());
            roleInfo.setGameRoleID(payInfo.get("role_id").toString());
            roleInfo.setGameUserLevel(payInfo.get("role_level").toString());
            roleInfo.setVipLevel("0");
            roleInfo.setGameBalance("0");
            roleInfo.setPartyName("");
            roleInfo.setRoleCreateTime(payInfo.getString("role_create_time"));


            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setCpOrderID(payInfo.get("out_trade_no").toString());
            orderInfo.setGoodsName(payInfo.get("product_name").toString());
            orderInfo.setCount(payInfo.getInt("product_amount"));
            orderInfo.setAmount(payInfo.getInt("total_charge") / 100 );
            orderInfo.setGoodsDesc(payInfo.getString("product_desc"));
            orderInfo.setGoodsID(payInfo.get("item_id").toString()); 
            orderInfo.setExtrasParams(payInfo.get("extraParam").toString());

            Log.d("sdk pay", "调用充值");

            Payment.getInstance().pay(this, orderInfo, roleInfo);

        } catch (Exception e) {
            Log.d("sdk pay error", e.getMessage() );
        }

    }

    /**
     * Sends jsLogoutCallback with an empty message after a logout succeeds, and before the new
     * login data when the account is switched.
     */
    public void onSdkLogout() {
        Log.d("sdk", "onSdkLogout 回调");
        nativeAndroid.callExternalInterface("jsLogoutCallback","");
    }
    
    /**
     * The setters chain onto each other and register one notifier per event. Init success starts
     * login at once, login success passes user data to onUserLogin, and a switch sends the logout
     * callback before the new login. Pay results are only logged, and exit success finishes the
     * activity.
     */
    private void initQkNotifiers() {

        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // 初始化成功。
                User.getInstance().login(MainActivity.this);
            }

            @Override
            public void onFailed(String message, String trace) {
                // 初始化失败。
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // 登录成功。
                if (userInfo !=null ) {
                    onUserLogin(userInfo);
                }

            }

            @Override
            public void onFailed(String message, String trace) {
                // 登录失败。
                Log.d("sdk", "登陆失败:" + message);

            }

            @Override
            public void onCancel() {
                Log.d("sdk", "取消登陆");
                // 取消登录。
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                onSdkLogout();
            }

            @Override
            public void onFailed(String message, String trace) {

            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if(userInfo != null){
                    // Logout is signalled first, so JS receives jsLogoutCallback before
                    // setSdkUserInfo with the new account.
                    onSdkLogout(); 
                    Log.d("sdk","切换账号成功" + "\n\r" + "UserID:  " + userInfo.getUID() + "\n\r" + "UserName:  " + userInfo.getUserName());

                    onUserLogin(userInfo);
                }
            }



            @Override
            public void onFailed(String message, String trace) {
                Log.d("sdk", "切换账号失败:" + message);
            }

            @Override
            public void onCancel() {
                //取消切换账号，无需处理
                Log.d("sdk", "取消切换账号");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                //支付成功
                Log.d("sdk", "支付成功" + "，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
            }

            @Override
            public void onCancel(String cpOrderID) {
                // 支付取消，无需关注
                 Log.d("sdk", "支付取消");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                //支付失败
                Log.d("sdk", "支付失败:" + "pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                //退出成功。游戏关闭处理
                Log.d("sdk", "游戏退出");
                finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                // 退出失败
                Log.d("sdk", "退出失败：" + message);
            }
        });
    }
}
