/*
 * Stand-in for the H5+ runtime's (not served) entry to the running app, which keeps the system
 * event listeners that native code registers.
 */
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.ISysEventListener;

import java.util.ArrayList;
import java.util.List;

public class SDK {

    private static final App currentApp = new App();

    public static App obtainCurrentApp() {
        return currentApp;
    }

    public static class App {
        private final List<ISysEventListener> listeners = new ArrayList<>();
        private final List<ISysEventListener.SysEventType> types = new ArrayList<>();

        public synchronized void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
            listeners.add(listener);
            types.add(type);
        }

        public synchronized void callSysEventListener(ISysEventListener.SysEventType type, Object args) {
            for (int i = 0; i < listeners.size(); i++) {
                if (types.get(i) == type) {
                    listeners.get(i).onExecute(type, args);
                }
            }
        }
    }
}
