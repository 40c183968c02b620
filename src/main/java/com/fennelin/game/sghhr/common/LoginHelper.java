package com.fennelin.game.sghhr.common;

import android.app.Activity;

/**
 * 登录结果的去向：登录成功后记下用户并通过登录中心的 starter 进入游戏；注销时忘掉该用户。
 */
public class LoginHelper {

	private final BaseLoginActivity loginActivity;
	private String userId;
	/**
	 * Starts true, so the progress shows until setShowDialog(false) is called.
	 */
	private boolean showDialog = true;

	public LoginHelper(BaseLoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public void loginSuccCallBack(Activity activity, String userId) {
		this.userId = userId;
		ProgressLoading.endProgress();
		// The progress is ended before going on to the game, so no dialog is left over the login
		// center.
		loginActivity.getStarter().goGameEntryActivity(activity);
	}

	public void signOut() {
		userId = null;
	}

	/**
	 * 登录中心不在前台时不显示进度框。
	 */
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
		// Also hides a dialog that is already showing.
		if (!showDialog) {
			ProgressLoading.endProgress();
		}
	}

	void showProgress() {
		if (showDialog) {
			ProgressLoading.startProgress(loginActivity);
		}
	}
}
