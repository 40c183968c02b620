/* Stand-in for the 360 game SDK's user-info helpers (a sign-in service that cannot be had here). */
package com.qihoo.utils;

public class QihooUserInfo {

	private final String id;
	private final String name;

	public QihooUserInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public boolean isValid() {
		return id != null && id.length() > 0;
	}

	public String getName() {
		return name;
	}
}
