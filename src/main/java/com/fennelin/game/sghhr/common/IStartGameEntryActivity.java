package com.fennelin.game.sghhr.common;

import android.app.Activity;

public interface IStartGameEntryActivity {

	/**
	 * Called after a successful login, with the activity to start the game from.
	 */
	void goGameEntryActivity(Activity mActivity);
}
