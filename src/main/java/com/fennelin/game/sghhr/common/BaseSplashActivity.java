package com.fennelin.game.sghhr.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 闪屏：渠道子类显示闪屏并在工作线程上运行 runWorkflow，流程结束后进入登录中心。
 */
public abstract class BaseSplashActivity extends Activity {

	protected void init() {
		// Keeps the screen on while the splash shows.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * By default this only moves on to the login center; subclasses may override it.
	 */
	protected void runWorkflow() {
		jumpToLoginCenterActivity();
	}

	public abstract void jumpToLoginCenterActivity();
}
