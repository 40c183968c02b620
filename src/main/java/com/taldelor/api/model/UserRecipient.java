package com.taldelor.api.model;

/** A user, known by the account name the service routes on. */
public class UserRecipient implements Recipient {

	private final String name;

	public UserRecipient(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The bare account name, without RoomRecipient's "room " prefix.
	 */
	@Override
	public String toString() {
		return name;
	}
}
