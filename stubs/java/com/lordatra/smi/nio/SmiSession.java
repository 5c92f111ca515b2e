// stand-in for the embedded SDK's missing core: a data session: counts the bytes that go through the SDK's proxy against a limit.
package com.lordatra.smi.nio;

import com.lordatra.smi.loader.AdController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SmiSession {
    public static final String TAG = SmiSession.class.getSimpleName();
    /** Byte counts waiting for the CounterThread; 0 stops it. */
    static final BlockingQueue<Integer> countQueue = new LinkedBlockingQueue<Integer>();
    static long totalBytes;
    static long flaggedBytes;
    static long unflaggedBytes;
    /** No limit while 0 or less. */
    static long byteLimit;
    static long byteLimitMargin;
    static String usageLimitInfo = "";
    private static int lastSessionId;

    private final int sessionId;
    private AdController info;
    private CounterThread counter;

    public SmiSession(AdController info) {
        this.info = info;
        synchronized (SmiSession.class) {
            sessionId = ++lastSessionId;
        }
    }

    static void recordBytes(int count) {
        countQueue.offer(count);
    }

    public int getSessionId() {
        return sessionId;
    }

    public void start() {
        counter = new CounterThread(this);
        counter.setDaemon(true);
        counter.start();
    }

    public void update(AdController info) {
        this.info = info;
    }

    public void stop() {
        if (counter != null) {
            countQueue.offer(0);
            counter = null;
        }
    }
}
