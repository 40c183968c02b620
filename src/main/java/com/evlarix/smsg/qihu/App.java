/*
 * Application start-up that loads this channel's settings from the client.properties asset into
 * Config and passes the partner id, API domain and qn to CustomConfig. The inherited instance
 * reference is set first, and super.onCreate runs last, once the configuration is in place.
 */
package com.evlarix.smsg.qihu;

import android.util.Log;

import com.fennelin.game.sghhr.CustomConfig;
import com.fennelin.game.sghhr.common.BaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class App extends BaseApp{

	@Override
	public void onCreate() {
		instance = this;
        
        // Creating Config before initConfig does no harm: its partner id and qn getters read
        // static fields, which initConfig fills in afterwards.
        Config config = new Config();

        initConfig();
        
        // The partner id and qn are the values that initConfig just loaded, so initConfig must
        // run before this call.
        CustomConfig.init(config.getPartenerId(), config.getApiDomain(), false, config.getQn());
        
        super.onCreate();
        
	}
	
	private void initConfig(){
		InputStream is = null;
		try {
			is = getAssets().open("client.properties");
			Properties prop = new Properties();
			prop.load(is);
			String qn = prop.getProperty("qn");
			String appId = prop.getProperty("appId");
			String appKey = prop.getProperty("secertKey");
			String paykey = prop.getProperty("paykey");
			String partnerId = prop.getProperty("partnerId");
			Config.initConfig(appId, appKey, paykey, partnerId, qn);
		} catch (IOException e) {
			Log.e("initConfig", e.toString());
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					Log.e("initConfig", e.toString());
				}
			}
		}
	}

}
