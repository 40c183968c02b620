/*
 * Shows the splash layout and passes UIHelper.start a new Config plus a callback; when the
 * callback runs it starts runWorkflow on a new background thread and logs a "loading" event
 * through MobclickAgent.
 */
package com.evlarix.smsg.qihu;

import android.content.Intent;
import android.os.Bundle;

import com.fennelin.game.sghhr.common.BaseSplashActivity;
import com.fennelin.game.sghhr.common.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseSplashActivity
{
	private static final String DEV_KEY = "YOUR_DEV_KEY";
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private SplashActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_splash);
		mActivity = this;
		init();
		UIHelper.start(mActivity, new Config(), new Runnable()
		{
			@Override
			public void run()
			{
				new Thread()
				{
					@Override
					public void run()
					{
						runWorkflow();
					}
				}.start();
				MobclickAgent.onEvent(mActivity, "loading");
			}
		});
	}

	@Override
	public void jumpToLoginCenterActivity()
	{
		// Posted to the UI thread so it can be invoked from a background thread; finish() drops
		// the splash screen before the zoom transition is applied.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(SplashActivity.this, LoginCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		});
	}

}
