// Stand-in for the Egret runtime's player (the engine that runs the game's script). No script
// engine: call(name, message) stands in for the script calling a native interface, and each
// callExternalInterface(name, message) is passed on to the listeners (the script's side).
package org.egret.runtime.launcherInterface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class NativePlayer implements INativePlayer {
    private final Map<String, INativeInterface> interfaces = new ConcurrentHashMap<>();
    private final List<BiConsumer<String, String>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void setExternalInterface(String name, INativeInterface callback) {
        interfaces.put(name, callback);
    }

    @Override
    public void callExternalInterface(String name, String message) {
        for (BiConsumer<String, String> listener : listeners) {
            listener.accept(name, message);
        }
    }

    /** The script calls the native interface registered as name; false when there is none. */
    public boolean call(String name, String message) {
        INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }

    /** Receives every callExternalInterface(name, message). */
    public void addScriptListener(BiConsumer<String, String> listener) {
        listeners.add(listener);
    }
}
