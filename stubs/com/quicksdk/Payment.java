// Stand-in for QuickSDK, the sign-in and payment SDK, which is not rebuilt: it keeps the order and
// the role, and answers unpaid unless a test's own call says the payment went through.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {

    private static final Payment INSTANCE = new Payment();

    private OrderInfo orderInfo;
    private GameRoleInfo gameRoleInfo;
    private boolean paid;
    private int sdkOrders;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /** For a test's own call only: whether the next payments go through. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        this.orderInfo = orderInfo;
        this.gameRoleInfo = gameRoleInfo;
        if (paid) {
            sdkOrders++;
            QuickSDK.getInstance().payNotifier.onSuccess("sdk-" + sdkOrders, orderInfo.getCpOrderID(),
                    orderInfo.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
        }
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
