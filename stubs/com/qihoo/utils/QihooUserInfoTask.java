/*
 * Stand-in for the 360 game SDK's user-info request (a sign-in service that cannot be had here):
 * answers on the main thread with the user that the token was issued for, or with no valid user
 * for a token that the stand-in did not issue.
 */
package com.qihoo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class QihooUserInfoTask {

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey,
			final QihooUserInfoListener listener) {
		String account = Matrix.accountOf(accessToken);
		final QihooUserInfo userInfo = new QihooUserInfo(
				account == null ? null : String.valueOf(Math.abs(account.hashCode())), account);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGotUserInfo(userInfo);
			}
		});
	}
}
