/*
 * Stand-in for the 360 game SDK (a sign-in service that cannot be had here). Login (function_code
 * 257) opens ContainerActivity, a screen with an account field; logout (265) forgets the session.
 * Tokens are made from the account typed, and only tokens issued here name a user.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Matrix {

	private static final Map<String, String> issuedTokens = new HashMap<String, String>();
	public static void init(Activity activity) {
		// The stand-in keeps its sessions in memory and has nothing else to set up.
	}

	public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		if (functionCode == 257) {
			ContainerActivity.pendingCallback = callback;
			activity.startActivity(intent.setClass(activity, ContainerActivity.class));
		} else if (functionCode == 265) {
			synchronized (issuedTokens) {
				issuedTokens.clear();
			}
			callback.onFinished("{\"errno\":0}");
		} else {
			callback.onFinished("{\"errno\":-2,\"errmsg\":\"unknown function_code " + functionCode + "\"}");
		}
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Issues an access token for the account typed on the login screen. */
	public static String issueToken(String account) {
		String token = UUID.randomUUID().toString().replace("-", "") + "." + account;
		synchronized (issuedTokens) {
			issuedTokens.put(token, account);
		}
		return token;
	}

	/** The account a token was issued for, or null for a token this service did not issue. */
	public static String accountOf(String token) {
		synchronized (issuedTokens) {
			return issuedTokens.get(token);
		}
	}
}
