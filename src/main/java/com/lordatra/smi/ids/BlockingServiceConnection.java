package com.lordatra.smi.ids;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the binder from the connect callback to one waiting caller.
 */
final class BlockingServiceConnection implements ServiceConnection {
    boolean connected;;
    private final LinkedBlockingQueue binderQueue;

    BlockingServiceConnection() {
        super();
        this.connected = false;
        // With a capacity of 1, a second connect callback blocks in put until take empties the
        // queue.
        this.binderQueue = new LinkedBlockingQueue(1);
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            this.binderQueue.put(service);
        }
        catch(InterruptedException e) {
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Single use: a second call throws IllegalStateException. It waits without a timeout, and a
     * disconnect does not wake it.
     */
    public final IBinder takeBinder() throws InterruptedException {
        if(this.connected) {
            throw new IllegalStateException();
        }

        this.connected = true;
        return (IBinder)this.binderQueue.take();
    }
}
