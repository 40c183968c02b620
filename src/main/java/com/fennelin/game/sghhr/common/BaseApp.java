package com.fennelin.game.sghhr.common;

import android.app.Application;

public class BaseApp extends Application {

	public static BaseApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static handle to the running application; null until onCreate has run.
		instance = this;
	}
}
