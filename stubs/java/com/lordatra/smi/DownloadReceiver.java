// stand-in for the embedded SDK's missing core: the receiver through which a download of DownloadService is cancelled.
package com.lordatra.smi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DownloadReceiver extends BroadcastReceiver {
    private final DownloadService service;

    DownloadReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stopping the service runs its onDestroy, which cancels the download.
        service.stopSelf();
    }
}
