package com.fennelin.game.sghhr.common;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressLoading {

	/**
	 * At most one dialog at a time: startProgress dismisses the previous one first.
	 */
	private static ProgressDialog dialog;

	static void startProgress(Context context) {
		endProgress();
		// No title; indeterminate and cancelable.
		dialog = ProgressDialog.show(context, null, "Loading...", true, true);
	}

	public static void endProgress() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
