/*
 * Supplies this channel's settings through IConfig. Partner id, app id, app key, pay key and qn
 * sit in static fields that App replaces at start-up through initConfig, so every Config instance
 * sees the same values. The flash-screen flag and drawable id are set per instance by the
 * constructor. The API domain and the account-manager flag are constants, and reWriteServerList
 * returns null.
 */
package com.evlarix.smsg.qihu;

import com.fennelin.game.sghhr.ServerInfo;
import com.fennelin.game.sghhr.common.IConfig;

import java.util.List;

/**
 * 配置文件，sdk一些布局，运营要用的相关信息，都可以写在这里
 * 
 */
public class Config implements IConfig {

    /**
     * 后台的账号登录入口，请运营填写自己的后台相关信息
     */
    public static final String ACCESSURL = "https://weblogin.publisher.example/oauth/oauth_mobile.php?view=reg_mobile&response_type=code&client_id=2&type=user_agent&redirect_uri=http%3A%2F%2Fnewpartner.publisher.example%2Fmappingpage%2Findex.php%253Fprovider%253Dpublisher%2526client_id%253D2%2526game_uri%253D68747470733a2f2f7765626c6f67696e2e66756e746f776e2e636f6d2e74772f6f617574682f6c6f67696e5f737563636573732e68746d6c3f73657373696f6e5f6b65793d";
    
    /**
     * This default applies only until initConfig runs; initConfig then overwrites it, with null if
     * the properties file has no partnerId entry.
     */
    private static String partnerId = "1003";
	
    private static String appId = "";
    private static String appKey = "";
    /**
     * 官方渠道是否需要实名制,true 需要，false 不需要
     */
    public static final boolean isNeedActivation = false;

    //非官方渠道是否开起论坛
    public static final boolean isOpenBBS =  true;
    private final boolean isHaveFlashScreen;
    private final int flashScreenId;
    private static final boolean isHaveAccountManager = true;
    private static String paykey;
    private static String qn;

    /**
     * These are plain assignments with no checks, so a second call replaces all five values, and
     * Config objects created earlier see the change.
     */
    public static void initConfig(String _appId,String _appKey,String _paykey,String _partnerId,String _qn){
    	partnerId = _partnerId;
    	appId = _appId;
    	appKey = _appKey;
    	paykey = _paykey;
    	qn = _qn;
    	
    }
    
    public String getQn(){
    	return qn;
    }
    
    public Config() {
	
        /**
         * 是否开启闪屏显示
         */
        isHaveFlashScreen = false;
        // The drawable id is stored even though the flash screen is turned off.
        flashScreenId = R.drawable.ic_launcher;

    }

    @Override
    public String getApiDomain() {
        return "http://wapi.andr.sg.gameserver.example:8088";
    }

    @Override
    public List<ServerInfo> reWriteServerList() {
        return null;
    }

    @Override
    public String getPartenerId() {
        return partnerId;
    }

    @Override
    public boolean isHaveFlashScreen() {
        return isHaveFlashScreen;
    }

    @Override
    public int getFlashScreenId() {
        return flashScreenId;
    }

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

    @Override
    public boolean isHaveAccountManager() {
        return isHaveAccountManager;
    }
}
