package com.lordatra.smi;

import android.app.Activity;
import android.util.Log;

final class DialogUpdater implements Runnable {
	private static final byte[] TABLE = {96, 70, 46, 60, 56, -16, 7, 16, 9, -6, 11, 4, -73, 77, -2, 18, -5, 13, -2, 4, -63,
			31, -21, 2, 24, -14, 17, 1, -55, 75, -10, 12, -6, 12, 13, -44, 46, 8, -77, 24, -14, 11};
	private static int SEED = 183;
	final ToastTimer timer;
	
	DialogUpdater(ToastTimer timer) {
		this.timer = timer;
	}

	// Builds a string by walking the encoded table from the given offset.
	private static String decode(int offset, int lengthSeed, int start) {
		int value = start + 69;
		byte[] table = TABLE;
		int base = offset + 4;
		int length = 20 - lengthSeed;
		byte[] out = new byte[length];
		int last = length - 1;
		int index;
		int pos;
		if (table == null) {
			index = base;
			index++;
			value = base + last - 5;
			pos = 0;
		} else {
			index = base;
			pos = 0;
		}
		while (true) {
			out[pos] = (byte) value;
			int next = pos + 1;
			if (pos == last) {
				return new String(out, 0);
			}
			byte step = table[index];
			index++;
			value = step + value - 5;
			pos = next;
		}
	}

	public final void run() {
		decode(SEED & 0x5b, -TABLE[30], TABLE[21]);
		decode(28, TABLE[10], TABLE[2]);
		AdRenderer.messageView.setText(AdRenderer.message);
		if (!AdRenderer.silent) {
			Activity activity = (Activity) AdRenderer.hostContext;
			if ((AdRenderer.hostContext != null) && (!activity.isFinishing())) {
				try {
					if((AdRenderer.dialog != null) 
							&&(AdRenderer.dialog.isShowing())){
						AdRenderer.dialog.dismiss();
					}
				} catch (Exception e) {
					Log.i(decode(SEED & 0x6c, TABLE[26], TABLE[26] - 2),
							decode(TABLE[27] - 1, TABLE[27] - 1, TABLE[27] - 1) + e);
				} finally {
					AdRenderer.dialog = null;
				}
				AdRenderer.dialog = AdRenderer.createDialog(AdRenderer.message);
				AdRenderer.dialog.show();
			} else {
				timer.toast.show();
			}
		}
		if (!AdRenderer.adStarted) {
			AdRenderer.init(AdRenderer.context);
			AdRenderer.startAd();
		}
		AdRenderer.onTimerTick();
	}
}
