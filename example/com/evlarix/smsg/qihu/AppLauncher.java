package com.evlarix.smsg.qihu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric as the launcher does (SplashActivity first), types the 360 account
 * given as -Daccount=NAME on the SDK's login screen and prints each screen that it reaches.
 * Run: mvn -q test -Dtest=AppLauncher -Daccount=NAME
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		String account = System.getProperty("account", "");
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int screens = 0; activity != null && screens < 10; screens++) {
			print(activity);
			if (activity instanceof ContainerActivity) {
				EditText field = find(activity.getWindow().getDecorView(), EditText.class);
				field.setText(account);
				System.out.println("  typed 360 account: " + account);
				find(activity.getWindow().getDecorView(), Button.class).performClick();
			}
			activity = next(activity);
		}
	}

	private static Activity next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (toast != null) {
				System.out.println("  toast: " + toast);
				ShadowToast.reset();
			}
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(activity.getApplication()).getNextStartedActivity();
			}
			if (intent != null) {
				return Robolectric.buildActivity(loadClass(intent), intent).setup().get();
			}
			Thread.sleep(100);
		}
		System.out.println("  (no further screen)");
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen: " + activity.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			texts.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint())
					.append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
