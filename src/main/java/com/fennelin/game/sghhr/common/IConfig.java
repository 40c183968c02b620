package com.fennelin.game.sghhr.common;

import com.fennelin.game.sghhr.ServerInfo;

import java.util.List;

/**
 * Per-channel settings read by the login center and the splash.
 */
public interface IConfig {

	String getApiDomain();

	List<ServerInfo> reWriteServerList();

	String getPartenerId();

	boolean isHaveFlashScreen();

	/**
	 * Drawable resource shown by UIHelper when isHaveFlashScreen is true.
	 */
	int getFlashScreenId();

	boolean isHaveAccountManager();
}
