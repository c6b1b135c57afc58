/*
 * Routes lifecycle events to ApplicationObserver: ON_START calls start and ON_STOP calls stop,
 * each only if no logger is given or the logger approves the call by name. The onAny pass and all
 * other events do nothing. The logger check keeps a method from running twice for one event.
 */
package com.tortevio.unified;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ApplicationObserver_LifecycleAdapter implements GeneratedAdapter {

    final ApplicationObserver observer;

    ApplicationObserver_LifecycleAdapter(ApplicationObserver observer) {
        this.observer = observer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event != Lifecycle.Event.ON_START) {
            if (event != Lifecycle.Event.ON_STOP) {
                return;
            }
            if (!hasLogger || logger.approveCall("stop", 1)) {
                observer.stop();
                return;
            }
            return;
        }
        if (!hasLogger || logger.approveCall("start", 1)) {
            observer.start();
        }
    }
}
