/* Stand-in for the 360 game SDK's user-info helpers (a sign-in service that cannot be had here). */
package com.qihoo.utils;

public interface QihooUserInfoListener {

	void onGotUserInfo(QihooUserInfo userInfo);
}
