/*
 * Runs a WebView login and reports the outcome to its caller through setResult. onCreate branches
 * on the "action" extra: LOGOUT clears all cookies and cancels, checklogin scans the cookies of
 * each LoginCenterActivity.LOGIN_ADDRESS entry, and any other path checks the cookies of url and,
 * if none mark a login, loads url in the WebView. Page loading goes through handler messages
 * rather than direct calls. loginSuccess extracts a user id from the cookie string and returns it
 * with RESULT_OK.
 */
package com.evlarix.smsg.qihu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fennelin.game.sghhr.share.sina.WeiboShareWebChromeClient;

import org.apache.commons.lang.StringUtils;

public class UserLoginActivity extends Activity {

	private WebView webView;

	private Button button;
	private String url;
	private ProgressBar loading;

	public static final String USER_ID = "userId";

	public static final String USERAC_FLAG = "userac_flag";

	/**
	 * Message code that makes the handler read the url cookies and then post CONNECTED.
	 */
	final private int GETCOOKIS = 110;

	/**
	 * Message code that makes the handler call webHtml to load url.
	 */
	final private int CONNECTED = 111;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETCOOKIS:
				getCookis();
				break;
			case CONNECTED:
				webHtml();
				break;
			}
		};
	};
	
	static int Location_x = 0;
	static int Location_y = 100;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_share);
		
		String action = this.getIntent().getStringExtra("action");
		
		// Only the checklogin branch forwards this flag; the direct cookie check below always
		// passes false.
		Boolean accountFlag = this.getIntent().getBooleanExtra("accountflag",false);
		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		CookieManager cookieManager = CookieManager.getInstance();
		
		if("LOGOUT".equals(action)){
			CookieManager.getInstance().removeAllCookie();
			Intent intent = new Intent(UserLoginActivity.this, LoginCenterActivity.class);
			setResult(RESULT_CANCELED, intent);
			finish();
			return;
		}
		else if("checklogin".equals(action)){
			
			String cookies = null ;
			
			boolean isLogin = false;
			// Stops at the first address whose cookies contain c_user or twid, so cookies holds
			// that address's string when loginSuccess is called.
			for(int i = 0; i < LoginCenterActivity.LOGIN_ADDRESS.length; i++){
				
				cookies = cookieManager.getCookie(LoginCenterActivity.LOGIN_ADDRESS[i]);
				
				if(StringUtils.contains(cookies, "c_user") || StringUtils.contains(cookies, "twid")) {
					isLogin = true;
					break;
				}
			}
			
			if(isLogin){
				loginSuccess(cookies,accountFlag);
			}else{
				Intent intent = new Intent(UserLoginActivity.this, LoginCenterActivity.class);
				setResult(RESULT_CANCELED, intent);
			}
			finish();
			
			return;
		}
		
		else if("login".equals(action)){
			// Only the login action sets url, which is both the page checked for cookies and the
			// page loaded.
			url = this.getIntent().getStringExtra("login_url");
		}

		String cookies = cookieManager.getCookie(url);
		
		if (StringUtils.contains(cookies, "c_user") || StringUtils.contains(cookies, "twid")) {
			loginSuccess(cookies,false);
			
		} else {

			loading = findViewById(R.id.progressBar);
			loading.setMax(100);
			webView = findViewById(R.id.web_view);
			
			UserLoginWebViewClient webClient = new UserLoginWebViewClient(this, loading);
			webView.setWebViewClient(webClient);
			WeiboShareWebChromeClient webChromeClient =  new WeiboShareWebChromeClient(this, loading);
			webView.setWebChromeClient(webChromeClient);
			loading.setVisibility(View.VISIBLE);
			// Queued through the handler, so webHtml runs after onCreate has returned.
			handler.sendEmptyMessage(CONNECTED);
			button = findViewById(R.id.goback);
			button.setText("Back");
			button.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
	
		}

	}

	/**
	 * Enables JavaScript and multiple windows before loading; on an exception the progress bar is
	 * hidden.
	 */
	private void webHtml() 
	{
		try 
		{
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.getSettings().setSupportMultipleWindows(true);
			webView.loadUrl(url);
		} catch (Exception e)
		{
			e.printStackTrace();
			loading.setVisibility(View.INVISIBLE);
		}
	}

	public void loginSuccess(String allCookie, Boolean accountFlag) 
	{
		// A blank cookie string does nothing, leaving the activity open.
		if(StringUtils.isNotBlank(allCookie)){
			if (webView != null) {
				webView.setVisibility(View.INVISIBLE);
			}
			String userID = null;
			// 取出user id
			String[] pairs = StringUtils.split(allCookie, ";");
			for (String s : pairs) {
				if (StringUtils.startsWith(s.trim(), "c_user")) {
					userID = StringUtils.remove(StringUtils.split(s, "=")[1], ";").trim();
					break;
				} else if (StringUtils.startsWith(s.trim(), "twid")) {
					String[] parts = StringUtils.split(s, "=");
					if (parts.length == 3) {
						userID = StringUtils.remove(parts[2], "\"").trim();
						break;
					}
				}
					
			}
			Intent intent = new Intent(UserLoginActivity.this, LoginCenterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(USER_ID, userID);
			bundle.putBoolean(USERAC_FLAG,accountFlag);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 获取登录后的cookie
	 */
	private String getCookis()
	{
		// Syncs the cookie store, then reads the cookies for url.
		String cookie = null;
		try 
		{
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
			CookieManager cookieManager  = CookieManager.getInstance();
			cookie = cookieManager.getCookie(url);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when reading fails, so the progress bar is always hidden and loading is
			// requested again through CONNECTED.
			loading.setVisibility(View.INVISIBLE);
			handler.sendEmptyMessage(CONNECTED);
		}
		
		return cookie;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.weibo_share, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
}
