package com.lordatra.smi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.loader.AdController;

import java.util.List;

final class ServiceStarter implements Runnable {
	private static final byte[] TABLE = {15, -117, 120, -27, -9, 4, -7, -10, -2, -14, -78, 64, -9, 8, -58, 40, -7, -36, -22,
			-10, 45, -8, -19, -71, -6, -16, 63, -12, 1, -4, -14, -8, -49, -33, -14, -2, -5, -12, -7, -8, -4, -5, -22,
			-8, -75, 58, 6, -17, 7, -10, -13, -12, -75, 79, -24, 6, -6, -17, -1, -8};
	private static int SEED = 141;
	final String username;
	final String password;
	final int mode;
	final Context context;
	final boolean predefined;
	final List list;
	final ResultCallback callback;

	ServiceStarter(Context context, String usrname, String passwd, int n, boolean predefined, List list, ResultCallback resultcallback) {
		this.context = context;
		username = usrname;
		password = passwd;
		mode = n;
		this.predefined = predefined;
		this.list = list;
		callback = resultcallback;
	}

	// Builds a string by walking the encoded table from the given offset.
	private static String decode(int lengthSeed, int offsetSeed, int valueSeed) {
		byte[] table = TABLE;
		int value = valueSeed * 18 + 99;
		int length = 31 - lengthSeed * 4;
		int index = 34 - offsetSeed * 30;
		byte[] out = new byte[length];
		int last = length - 1;
		int pos;
		if (table == null) {
			pos = 0;
			value = last + value + 7;
			index++;
		} else {
			pos = 0;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0);
			}
			pos++;
			value = table[index] + value + 7;
			index++;
		}
	}

	public final void run() {
		if (Build.VERSION.SDK_INT < 14) {
			ConfigCallback configcallback;
			if ((context instanceof ConfigCallback)) {
				Settings2 settings = new Settings2();
				settings.setNetworkMode(NetworkMode.DEFAULT);
				settings.setProxyMode(ProxyMode.UNSUPPORTED);
				(configcallback = (ConfigCallback) context)
						.onConfigLoaded(settings);
			}
			Log.i(LordatraSdk.TAG,
					decode(TABLE[28], TABLE[28] - 1, TABLE[28]));
		} else {
			try {
				SmiIntentService.saveAllSettings(username, password, context, mode, predefined, list);
				AdController.apply(context, password);
			} catch (Exception e) {
				AdController.reset();
				decode(TABLE[28] - 1, TABLE[28], TABLE[28] - 1);
			}
		}
	}
}
