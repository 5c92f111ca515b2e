// Stand-in for the Cast framework's SessionProvider (extra session kinds; the app adds none).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {

    protected SessionProvider() {
    }
}
