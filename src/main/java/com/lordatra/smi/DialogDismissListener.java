package com.lordatra.smi;

import android.content.DialogInterface;

final class DialogDismissListener
		  implements DialogInterface.OnClickListener {
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AdRenderer.dialog = null;
	}
}
