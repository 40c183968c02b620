package com.evlarix.smsg.qihu;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.apache.commons.lang.StringUtils;

/**
 * 登录页加载完成后查看站点的 cookie，其中有 c_user 或 twid 时即登录成功。
 */
public class UserLoginWebViewClient extends WebViewClient {

	private final UserLoginActivity activity;
	private final ProgressBar loading;

	public UserLoginWebViewClient(UserLoginActivity activity, ProgressBar loading) {
		this.activity = activity;
		this.loading = loading;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		loading.setVisibility(View.INVISIBLE);
		String cookies = CookieManager.getInstance().getCookie(url);
		if (StringUtils.contains(cookies, "c_user") || StringUtils.contains(cookies, "twid")) {
			activity.loginSuccess(cookies, false);
		}
	}
}
