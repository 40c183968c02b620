package com.fennelin.game.sghhr.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 登录中心：创建时初始化渠道 SDK 并登录；配置了帐号管理时提供帐号管理按钮。
 */
public abstract class BaseLoginActivity extends Activity {

	/**
	 * Created in onCreate, so it is null before the activity is created.
	 */
	protected LoginHelper loginHelper;
	protected Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		loginHelper = new LoginHelper(this);
		// Only with an account manager does the activity get a content view: a single button that
		// calls accountManager.
		if (getConfig().isHaveAccountManager()) {
			Button account = new Button(this);
			account.setText("Account");
			account.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accountManager();
				}
			});
			setContentView(account);
		}
		// The SDK is initialised before the progress shows and doLogin runs.
		initSDK();
		loginHelper.showProgress();
		doLogin();
	}

	protected abstract void initSDK();

	protected abstract void doLogin();

	protected abstract void doLoginFast();

	protected abstract IConfig getConfig();

	protected abstract void accountManager();

	protected abstract IStartGameEntryActivity getStarter();
}
