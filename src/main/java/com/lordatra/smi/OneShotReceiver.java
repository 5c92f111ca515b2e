package com.lordatra.smi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OneShotReceiver
        extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
        AdRenderer.setReady(true);
        // Unregisters itself on the first broadcast, so setReady(true) runs only once.
        paramContext.unregisterReceiver(this);
    }
}
