/* Stand-in for the 360 game SDK (a sign-in service that cannot be had here): the SDK's result callback. */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
