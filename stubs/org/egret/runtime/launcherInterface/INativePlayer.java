// Stand-in for the Egret native engine: the bridge types that MainActivity registers.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A bridge that the game's JavaScript calls by name with one message. */
    interface INativeInterface {
        void callback(String message);
    }
}
