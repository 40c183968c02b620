package com.evlarix.smsg.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennelin.game.ldsg.GameEntryActivity;
import com.fennelin.game.sghhr.CustomConfig;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Runs the tasks queued on the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the login center as the splash screen opens it; it asks the SDK for its login screen. */
	private static ActivityController<LoginCenterActivity> loginCenter() {
		ActivityController<LoginCenterActivity> controller = Robolectric.buildActivity(LoginCenterActivity.class).setup();
		Intent login = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), login.getComponent().getClassName());
		// Every login screen request in these tests carries function_code 257.
		assertEquals(257, login.getIntExtra("function_code", 0));
		return controller;
	}

	private static void assertGameStarted(Activity center) {
		ShadowActivity shadow = shadowOf(center);
		assertEquals(GameEntryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.zoom_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.zoom_out, shadow.getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void startLoadsConfigAndOpensLoginCenterOffTheUiThread() throws Exception {
		assertEquals("1003", CustomConfig.partnerId);
		assertEquals("360", CustomConfig.qn);
		assertEquals(new Config().getApiDomain(), CustomConfig.apiDomain);
		assertEquals("203562331", new Config().getAppId());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewGroup splashView = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) splashView.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// The splash works off the UI thread, so this polls up to 50 times 20 ms, draining the
		// main looper each time, until it finishes.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(LoginCenterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.zoom_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());

		// The fourth argument is the partner id that getPartenerId reads back.
		Config.initConfig("1", "k", "p", "2001", "q");
		assertEquals("2001", new Config().getPartenerId());
	}

	@Test
	public void sdkLoginStartsTheGame() {
		LoginCenterActivity center = loginCenter().get();
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		LinearLayout form = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("alice");
		form.getChildAt(1).performClick();
		idle();
		assertTrue(LoginCenterActivity._userInfo.isValid());
		// The access token ends with the name typed in.
		assertTrue(center.mAccessToken.endsWith(".alice"));
		assertGameStarted(center);
	}

	@Test
	public void loginFailuresShowTheirToasts() {
		loginCenter();
		ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class).setup();
		// Closing the SDK screen without a login ends with errno -1 in a toast.
		screen.pause().stop().destroy();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"errno\":-1"));

		LoginCenterActivity center = loginCenter().get();
		// A result without access_token toasts at once; a token the app server refuses toasts only
		// after the looper runs, and no game starts.
		ContainerActivity.pendingCallback.onFinished("{\"errno\":0,\"data\":{}}");
		assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
		ContainerActivity.pendingCallback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"forged\"}}");
		idle();
		assertEquals("从应用服务器获取用户信息失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void accountManagerLogsOutAndOpensTheLoginScreenAgain() {
		LoginCenterActivity center = loginCenter().get();
		((Button) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0)).performClick();
		Intent login = shadowOf(center).getNextStartedActivity();
		assertEquals(257, login.getIntExtra("function_code", 0));
	}

	private static ActivityController<UserLoginActivity> userLogin(String action, boolean accountFlag) {
		Intent intent = new Intent().putExtra(LoginCenterActivity.ACTION, action)
				.putExtra(LoginCenterActivity.ACCOUNG_FLAG, accountFlag)
				.putExtra(LoginCenterActivity.LOGIN_URL, "https://login.test/page");
		return Robolectric.buildActivity(UserLoginActivity.class, intent).setup();
	}

	@Test
	public void userLoginChecksLogsInAndLogsOut() {
		CookieManager cookies = CookieManager.getInstance();
		// A c_user cookie on the first login address gives that user id and sets the account flag.
		cookies.setCookie(LoginCenterActivity.LOGIN_ADDRESS[0], "c_user=123");
		UserLoginActivity check = userLogin(LoginCenterActivity.CHECK_LOGIN, true).get();
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		assertEquals("123", shadowOf(check).getResultIntent().getStringExtra(UserLoginActivity.USER_ID));
		assertTrue(shadowOf(check).getResultIntent().getBooleanExtra(UserLoginActivity.USERAC_FLAG, false));

		UserLoginActivity logout = userLogin(LoginCenterActivity.LOGOUT, false).get();
		// Logout finishes with result code 0 and clears the cookie.
		assertEquals(0, shadowOf(logout).getResultCode());
		assertNull(cookies.getCookie(LoginCenterActivity.LOGIN_ADDRESS[0]));

		// The twid cookie form also yields the user id.
		cookies.setCookie(LoginCenterActivity.LOGIN_ADDRESS[0], "twid=\"u=456\"");
		check = userLogin(LoginCenterActivity.CHECK_LOGIN, false).get();
		assertEquals("456", shadowOf(check).getResultIntent().getStringExtra(UserLoginActivity.USER_ID));

		UserLoginActivity login = userLogin(LoginCenterActivity.LOGIN, false).get();
		WebView web = (WebView) login.findViewById(R.id.web_view);
		assertEquals("https://login.test/page", shadowOf(web).getLastLoadedUrl());
		assertEquals("Back", ((Button) login.findViewById(R.id.goback)).getText().toString());
		cookies.setCookie("https://login.test/page", "c_user=789");
		// When the page finishes, its cookie's user id becomes the result and the activity
		// finishes.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://login.test/page");
		assertEquals("789", shadowOf(login).getResultIntent().getStringExtra(UserLoginActivity.USER_ID));
		assertTrue(login.isFinishing());
	}

	@Test
	public void activityResultsLogInAskToExitOrReturnToTheSdk() {
		LoginCenterActivity center = loginCenter().get();
		ShadowAlertDialog.reset();
		// Without USERAC_FLAG the result starts the game and shows no dialog.
		center.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra(UserLoginActivity.USER_ID, "123"));
		assertGameStarted(center);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		center.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra(UserLoginActivity.USER_ID, "123")
				.putExtra(UserLoginActivity.USERAC_FLAG, true));
		// Takes away the game start so the next check sees the logout.
		shadowOf(center).getNextStartedActivity();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage().toString());
		// Confirming the exit dialog starts the logout for a result with request code 100.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult logout = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(LoginCenterActivity.LOGOUT, logout.intent.getStringExtra(LoginCenterActivity.ACTION));
		assertEquals(100, logout.requestCode);

		// A cancelled result opens the SDK login screen again.
		center.onActivityResult(100, Activity.RESULT_CANCELED, null);
		assertEquals(257, shadowOf(center).getNextStartedActivity().getIntExtra("function_code", 0));
	}
}
