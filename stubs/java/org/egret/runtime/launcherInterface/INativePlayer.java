// Stand-in for org.egret.runtime.launcherInterface.INativePlayer (the Egret runtime's player
// interface): named interfaces the game's script calls, and calls from native to the script.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }

    void setExternalInterface(String name, INativeInterface callback);

    void callExternalInterface(String name, String message);
}
