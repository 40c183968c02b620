package com.taldelor.api.net.types;

/**
 * Its name(), not its ordinal, is sent at login, so renaming changes the wire.
 */
public enum ClientPlatform {
	ANDROID
}
