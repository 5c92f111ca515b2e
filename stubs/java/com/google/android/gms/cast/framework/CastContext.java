// Stand-in for the Cast framework's CastContext: one per process, works without a cast device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    /** Lifecycle callbacks exist on every supported version, so there is nothing to register. */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity, Bundle savedInstanceState) {
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
