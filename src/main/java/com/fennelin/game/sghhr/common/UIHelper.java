package com.fennelin.game.sghhr.common;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

public class UIHelper {

	/**
	 * How long the splash image stays, in milliseconds.
	 */
	private static final long FLASH_SCREEN_MILLIS = 2000;

	/**
	 * 配置了闪屏时先显示闪屏图片，显示完毕后再运行 next。
	 */
	public static void start(Activity activity, IConfig config, final Runnable next) {
		// Without a splash, next runs at once on the calling thread.
		if (!config.isHaveFlashScreen()) {
			next.run();
			return;
		}
		final ImageView flash = new ImageView(activity);
		flash.setImageResource(config.getFlashScreenId());
		activity.addContentView(flash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// After 2000 ms the image is removed from its parent, then next runs on the UI thread.
		flash.postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) flash.getParent()).removeView(flash);
				next.run();
			}
		}, FLASH_SCREEN_MILLIS);
	}
}
