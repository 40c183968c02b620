package com.fennelin.game.sghhr;

/**
 * 渠道配置：合作方编号、接口域名与渠道号，由各渠道的 Application 在启动时传入。
 */
public class CustomConfig {

	public static String partnerId;
	public static String apiDomain;
	public static boolean isDebug;
	public static String qn;

	public static void init(String _partnerId, String _apiDomain, boolean _isDebug, String _qn) {
		partnerId = _partnerId;
		apiDomain = _apiDomain;
		isDebug = _isDebug;
		qn = _qn;
	}
}
