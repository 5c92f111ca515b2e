package com.lordatra.smi;

import android.content.Context;

import com.lordatra.smi.loader.AdController;

final class ServiceStopper implements Runnable {
	private static final byte[] TABLE = {91, 37, -77, 19, 2, -11, 0, 3, -5, 7, 71, -71, 2, -15, 51, -47, 0, 29, 15, 3, -52,
			1, 12, 64, -1, 9, -70, 5, -8, -3, 7, 1, 42, 26};
	private static int SEED = 31;
	final String key;
	final Context context;
	final ResultCallback callback;

	ServiceStopper(Context context, String str, ResultCallback resultcallback) {
		this.context = context;
		key = str;
		callback = resultcallback;
	}

	// Builds a string by walking the encoded table from the given offset.
	private static String decode(int offset, int seed) {
		int value = 99 - seed * 2;
		int length = 31 - seed * 4;
		byte[] table = TABLE;
		int index = offset + 4;
		byte[] out = new byte[length];
		int pos;
		if (table == null) {
			value = index + -value;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			index++;
			int next = pos + 1;
			out[pos] = (byte) value;
			if (next == length) {
				return new String(out, 0);
			}
			value += -table[index];
			pos = next;
		}
	}

	public final void run() {
		try {
			AdController.apply(context, key);
		} catch (Exception exception) {
			decode(TABLE[24], TABLE[6]);
		} finally {
			LordatraSdk.stopping = false;
		}
	}
}
