// Stand-in for QuickSDK, the sign-in and payment SDK, which is not rebuilt: it holds the notifiers
// that Sdk, User and Payment answer through, and the channel's exit dialog setting.
package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

public class QuickSDK {

    private static final QuickSDK INSTANCE = new QuickSDK();

    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;
    private boolean landScape;
    private boolean showExitDialog;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public QuickSDK setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
        return this;
    }

    public QuickSDK setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
        return this;
    }

    public QuickSDK setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
        return this;
    }

    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    public QuickSDK setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }

    public QuickSDK setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
        return this;
    }

    public void setIsLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public boolean isShowExitDialog() {
        return showExitDialog;
    }

    /** For the host's side: whether the channel shows its own exit dialog. */
    public void setShowExitDialog(boolean showExitDialog) {
        this.showExitDialog = showExitDialog;
    }
}
