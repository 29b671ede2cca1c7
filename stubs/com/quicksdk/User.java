// Stand-in for QuickSDK, the sign-in and payment SDK, which is not rebuilt: it signs in the account
// that the host's side set, answers logout, keeps the last role report and plays account switches.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {

    private static final User INSTANCE = new User();

    private UserInfo account;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return INSTANCE;
    }

    /** For the host's side: the account that login signs in; null for none. */
    public void setAccount(UserInfo account) {
        this.account = account;
    }

    /** For the host's side: the channel switches to another account. */
    public void switchAccount(UserInfo account) {
        this.account = account;
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(account);
    }

    public void login(Activity activity) {
        if (account != null) {
            QuickSDK.getInstance().loginNotifier.onSuccess(account);
        } else {
            QuickSDK.getInstance().loginNotifier.onFailed("no account", "");
        }
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean createRole) {
        this.gameRoleInfo = gameRoleInfo;
        this.createRole = createRole;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }
}
