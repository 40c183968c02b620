package com.taldelor.api.dispatch;

/** The account a dispatcher logs in: its user id and the chat service's socket address ("host:port"). */
public class Account {

	private final String userId;
	private final String serverAddress;

	/**
	 * Both values are kept as given; nothing is parsed or checked here.
	 */
	public Account(String userId, String serverAddress) {
		this.userId = userId;
		this.serverAddress = serverAddress;
	}

	public String getUserId() {
		return userId;
	}

	public String getServerAddress() {
		return serverAddress;
	}
}
