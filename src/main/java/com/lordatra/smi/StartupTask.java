package com.lordatra.smi;

import com.lordatra.smi.enums.ConfigKeys;
import com.lordatra.smi.enums.ConnState;
import com.lordatra.smi.enums.Opcode;
import com.lordatra.smi.loader.AdController;

import java.util.Properties;

final class StartupTask implements Runnable {
	private static final byte[] TABLE = {18, -124, 70, 18, -54, 18, -5, -14, -7, 8, -9, -2, 75, -76, -8, 75, -85, 10, -17,
			11, -18, -3, 8, -8, 4, 68, -83, -5, 0, -12, -4, 86, -73, -15, 0, -1, 74, -54, -29, 1, 35, -53, -1, -4, 2,
			-1, 22, -16, -17, -7, -4, 11, -20};
	private static int SEED = 197;
	final int mode;

	StartupTask(int mode) {
		this.mode = mode;
	}

	// Builds a string by walking the encoded table from the given offset.
	private static String decode(int lengthSeed, int valueSeed, int offset) {
		int index = offset + 4;
		byte[] table = TABLE;
		int value = valueSeed * 46 + 69;
		int length = lengthSeed * 45 + 3;
		byte[] out = new byte[length];
		int last = length - 1;
		int pos;
		if (table == null) {
			value = -index + value - 3;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			out[pos] = (byte) value;
			int next = pos + 1;
			if (pos == last) {
				return new String(out, 0);
			}
			index++;
			value = -table[index] + value - 3;
			pos = next;
		}
	}

	public final void run() {
		Properties props = new Properties();
		props.put(decode(TABLE[28], TABLE[39], 46), ConfigKeys.forState(ConnState.INITIAL));
		AdController.trackEvent(ConfigKeys.forOpcode(Opcode.START), props);
		if (AdRenderer.settings != null && AdRenderer.context != null){
			AdRenderer.settings.setNetworkMode(NetworkMode.DEFAULT);
			AdRenderer.settings.setProxyMode(ProxyMode.STARTING);
			AdRenderer.setMode(mode);
			try {
				AdController.start(AdRenderer.context.getApplicationContext(), AdRenderer.settings, null);
			} catch (Exception e) {
				e.printStackTrace();
				decode(TABLE[39], TABLE[28], TABLE[35]);
			}
			if(mode != 7) AdRenderer.startWithMode(AdRenderer.context, mode);
		}
	}
}
