/*
 * Runs this channel's login for the game through the Matrix SDK. initSDK keeps this activity in
 * _self and initialises Matrix. doLogin then opens the SDK login screen, whose callback parses an
 * access token from the JSON result, uses it to fetch the user's info and, if that info is valid,
 * reports the token to the inherited login helper. A logout through accountManager, or a cancelled
 * child activity result, reopens that login screen. The starter moves on to GameEntryActivity with
 * a zoom transition.
 */
package com.evlarix.smsg.qihu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.fennelin.game.ldsg.GameEntryActivity;
import com.fennelin.game.sghhr.common.BaseLoginActivity;
import com.fennelin.game.sghhr.common.IConfig;
import com.fennelin.game.sghhr.common.IStartGameEntryActivity;
import com.fennelin.game.sghhr.common.ProgressLoading;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.utils.QihooUserInfo;
import com.qihoo.utils.QihooUserInfoListener;
import com.qihoo.utils.QihooUserInfoTask;

import org.json.JSONObject;

public class LoginCenterActivity extends BaseLoginActivity{
	
	private String[] loginStyle = {"FanTingLogin"};
	private int LoginStyleFlag = 0;
	public static final String [] LOGIN_ADDRESS = {"FanTingLogin"};
	public static final String ACCOUNG_FLAG = "accountflag";
	public static final String LOGIN = "login";
	public static final String LOGOUT = "LOGOUT";
	public static final String ACTION = "action";
	public static final String LOGIN_URL = "login_url";
	public static final String CHECK_LOGIN = "checklogin";
	private String TAG = "LoginCenterActivity";
	private AlertDialog loginStyleDialog;
	private int LoginStyleFlag_temp;
	private boolean login_fantinsdk = false;
	/**
	 * Because it is static, the latest activity from initSDK and the latest user info from
	 * onGotUserInfo stay reachable from other classes after this instance is gone.
	 */
	public static Activity _self = null;
    public static QihooUserInfo _userInfo = null;
	
    /**
     * It is set from each login result that was not cancelled, and the user info request runs only
     * when it is non-empty.
     */
    protected String mAccessToken = null;
    protected QihooUserInfo mQihooUserInfo;

	@Override
	protected void doLoginFast() {
    }

    @Override
    protected void initSDK() {
    	_self = this;
        Matrix.init(this);
    }
    
    /**
     * Every caller here passes false. The result comes back through mLoginCallback.
     */
    protected void doSdkLogin(boolean isLandScape) {
        Intent intent = getLoginIntent(isLandScape);
        Matrix.execute(this, intent, mLoginCallback);
    }

    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {

            // A result that is not JSON does not count as a cancel: it falls through, the token
            // parse yields null, and the failure toast is shown.
            if (!isCancelLogin(data)) {
                mQihooUserInfo = null;
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {
                    getUserInfo();
                } else {
                    Toast.makeText(LoginCenterActivity.this, "get access_token failed!",
                            Toast.LENGTH_LONG).show();
                }
            }

        }

    };

    /**
     * A missing errno counts the same as -1 because optInt falls back to -1. For example,
     * {"errno":-1} or {"data":{}} shows the raw data in a toast and returns true, {"errno":0}
     * returns false, and text that will not parse returns false.
     */
    private boolean isCancelLogin(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int errno = json.optInt("errno", -1);
            if (-1 == errno) {
                Toast.makeText(this, data, Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The token must be at data.access_token. A missing key or bad JSON is caught, its stack trace
     * is printed, and null is returned.
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
        String access_token = null;
        JSONObject json;
        try {
            json = new JSONObject(loginRes);
            access_token = json.getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return access_token;
    }

    /**
     * @Description 获取到用户信息后的回调函数
     */
    public void onGotUserInfo(QihooUserInfo userInfo) {
        _userInfo = userInfo;
        loginHelper.loginSuccCallBack(this, mAccessToken);
    }

    /**
     * @Description 使用access token来获取用户信息
     */
    private void getUserInfo() {

        // A new task is made for each call. The request sends the access token and the app key
        // that Matrix reports for this context.
        QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
        mUserInfoTask.doRequest(this, mAccessToken, Matrix.getAppKey(this),
                new QihooUserInfoListener() {
                    public void onGotUserInfo(QihooUserInfo userInfo) {
                        if (userInfo != null && userInfo.isValid()) {
                            LoginCenterActivity.this.onGotUserInfo(userInfo);
                        } else {
                            Toast.makeText(LoginCenterActivity.this, "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * 构建SDK登录界面的Intent
     * 
     * @param isLandScape 是否横屏显示
     */
    private Intent getLoginIntent(boolean isLandScape) {
        // The logout intent sets function_code as well, and that is its only extra.
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 257);
        intent.putExtra("login_show_close_icon", false);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", false);
        intent.putExtra("hide_wellcom", true);
        intent.putExtra("autologin_noui", false);
        intent.putExtra("show_dlg_on_failed_autologin", false);
        return intent;
		
	}
	@Override
	protected IConfig getConfig() {
		return new Config();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The progress indicator ends for every result. requestCode is not checked, so any child
		// activity that returns RESULT_OK takes the success path: its userId extra goes to the
		// login helper, and the style picked in the dialog becomes the current one.
		ProgressLoading.endProgress();
		if(RESULT_OK == resultCode){
			String userId = data.getStringExtra("userId");
			Boolean accFlag = data.getBooleanExtra("userac_flag", false);
			loginHelper.loginSuccCallBack(instance, userId);
			login_fantinsdk = false;
			LoginStyleFlag = LoginStyleFlag_temp;
		// If the child sets userac_flag to true, a confirmation dialog appears. YES opens
		// UserLoginActivity with the LOGOUT action under request code 100 and signs out through
		// the helper; NO only closes the dialog.
		if(accFlag){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Tip");
            builder.setMessage("Are you sure to exit?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent mIntent = new Intent(LoginCenterActivity.this,UserLoginActivity.class);
                    mIntent.putExtra(ACTION, LOGOUT);
    				startActivityForResult(mIntent, 100);
    				loginHelper.signOut();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // just finish current dialog
                }
            });
            builder.show();
		}
		}else if(resultCode == RESULT_CANCELED){
			ProgressLoading.endProgress();
			doSdkLogin(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void doLogin() {
			doSdkLogin(false);
	}
	
    @SuppressWarnings("static-access")
	private void showLoginView(boolean exit_ofical) {
        LoginStyleFlag_temp = LoginStyleFlag;
        AlertDialog.Builder builder = new AlertDialog.Builder (this).setTitle ("Please select the landing approach：")
        		// 设置一系列的对话框属性
                .setSingleChoiceItems (loginStyle,LoginStyleFlag_temp, new DialogInterface.OnClickListener () {
            //设置对话框要显示的一个列表
                    public void onClick (DialogInterface dialog, int which) {
                    	LoginStyleFlag_temp = which;
                    }
                })
                .setPositiveButton ("Confirm", new DialogInterface.OnClickListener () {//设置确定按钮
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        if (loginStyle[LoginStyleFlag_temp].equals("FanTingLogin")) {
                        	if(!exit_ofical){
                        		LoginStyleFlag = LoginStyleFlag_temp;
                        		}
                        }else {
                        	Intent mIntent = new Intent(LoginCenterActivity.this,UserLoginActivity.class);
                        	mIntent.putExtra(ACTION, LOGIN);
            				mIntent.putExtra(LOGIN_URL, LOGIN_ADDRESS[LoginStyleFlag_temp]);
            				startActivityForResult(mIntent, 100);
                        }
                    }
                })
                .setNegativeButton ("Cancle", new DialogInterface.OnClickListener () {//设置取消按钮
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                    }
                })
				.setCancelable(false)
				.setIcon (android.R.drawable.btn_star);
        loginStyleDialog = builder.create();
        loginStyleDialog.show();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	loginHelper.setShowDialog(false);
    }

    /**
     * 帐号注销，注意：仅能注销Login管理的界面账号
     */
    protected void doSdkLogout() {
        Intent intent = getLogoutIntent();
        // The callback ignores the data it receives and always reopens the SDK login screen, so a
        // logout leads straight back to login.
        IDispatcherCallback callback = new IDispatcherCallback() {

            @Override
            public void onFinished(String data) {
            	doSdkLogin(false);
            }

        };
        Matrix.execute(this, intent, callback);
    }

    private Intent getLogoutIntent() {
        // Unlike the login intent, this one names no component class; Matrix.execute receives only
        // the function code.
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        return intent;
    }
    
    /**
     * The account manager action here is a logout followed by a new login.
     */
    @Override
    protected void accountManager() {
		doSdkLogout();
    }

	@Override
	protected IStartGameEntryActivity getStarter() {
		return new StartGameEntryActivity();
	}
	
	private class StartGameEntryActivity implements IStartGameEntryActivity{

		@Override
		public void goGameEntryActivity(Activity mActivity) {
			Intent intent = new Intent();
			intent.setClass(mActivity, GameEntryActivity.class);
			mActivity.startActivity(intent);
			mActivity.finish();
			// This follows startActivity and finish, which Android requires for the zoom animation
			// to apply to this switch. It is called on the outer activity, not on mActivity.
			LoginCenterActivity.this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
		
		}
		
	}

}
