package com.lordatra.smi;

import android.os.Handler;
import android.widget.Toast;

final class ToastTimer extends Thread {
	private static final byte[] TABLE = {94, 15, -5, -119, 8, -14, 24, -7, 9, 65, -65, 20, -2};
	private static int SEED = 30;
	final Toast toast;
	final long duration;
	long elapsed;
    ToastTimer(long time, Toast toast){
    	elapsed = 0;
        this.duration = time;
        this.toast = toast;
    }

	// Builds a ten-character string by walking the encoded table from the given offset.
	private static String decode(int offset) {
		int index = offset + 4;
		byte[] table = TABLE;
		byte[] out = new byte[10];
		int pos;
		int value;
		if (table == null) {
			pos = 0;
			value = -100 + 3 + 5;
		} else {
			value = 100;
			pos = 0;
		}
		while (true) {
			index++;
			int next = pos + 1;
			out[pos] = (byte) value;
			if (next == 10) {
				return new String(out, 0);
			}
			byte step = table[index];
			pos = next;
			value = -step + value + 5;
		}
	}

    public void run(){
        try {
            while(elapsed <= duration){
                long t = System.currentTimeMillis();
                new Handler(AdRenderer.context.getMainLooper()).post(
                        new DialogUpdater(this));
                sleep(1750);
                elapsed += (System.currentTimeMillis() - t);
            }
            AdRenderer.onTimerFinished();
        } catch (InterruptedException e) {
			decode(-1);
			e.toString();
        }
    }
}
