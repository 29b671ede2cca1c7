// Stand-in for QuickSDK, the sign-in and payment SDK: a notifier that MainActivity registers.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
