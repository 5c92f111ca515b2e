// Stand-in for the Cast framework's CastButtonFactory: no cast device is found here, so the route button
// gets nothing to list.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.View;

public class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, View mediaRouteButton) {
    }
}
