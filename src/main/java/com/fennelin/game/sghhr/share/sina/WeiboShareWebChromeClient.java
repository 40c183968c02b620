package com.fennelin.game.sghhr.share.sina;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 在进度条上显示网页的加载进度，加载完成后隐藏进度条。
 */
public class WeiboShareWebChromeClient extends WebChromeClient {

	private final ProgressBar progressBar;

	/**
	 * The activity is not kept; only the progress bar is used.
	 */
	public WeiboShareWebChromeClient(Activity activity, ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressBar.setProgress(newProgress);
		// Progress runs from 0 to 100; the bar hides at 100 and shows again for any lower value.
		progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
	}
}
