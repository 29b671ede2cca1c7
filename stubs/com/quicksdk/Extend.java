// Stand-in for QuickSDK, the sign-in and payment SDK, which is not rebuilt: the channel number.
package com.quicksdk;

public class Extend {

    private static final Extend INSTANCE = new Extend();

    private int channelType = 1;

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return channelType;
    }

    /** For the host's side: the channel this build runs on. */
    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
