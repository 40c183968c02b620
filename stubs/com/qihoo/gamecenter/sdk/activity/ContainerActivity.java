/*
 * Stand-in for the 360 game SDK's login screen (a sign-in service that cannot be had here): an
 * account field and a login button. Logging in answers {"errno":0,"data":{"access_token":...}};
 * leaving the screen without logging in answers errno -1.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerActivity extends Activity {

	static public IDispatcherCallback pendingCallback;

	private IDispatcherCallback callback;
	private EditText accountField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = pendingCallback;
		pendingCallback = null;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		accountField = new EditText(this);
		accountField.setHint("360 account");
		Button login = new Button(this);
		login.setText("Login");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountField.getText().toString().trim();
				if (account.length() > 0) {
					answer(loginResult(Matrix.issueToken(account)));
					finish();
				}
			}
		});
		layout.addView(accountField);
		layout.addView(login);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		answer("{\"errno\":-1,\"errmsg\":\"login cancelled\"}");
	}

	private void answer(String data) {
		IDispatcherCallback target = callback;
		callback = null;
		if (target != null) {
			target.onFinished(data);
		}
	}

	private static String loginResult(String token) {
		try {
			return new JSONObject().put("errno", 0)
					.put("data", new JSONObject().put("access_token", token)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
