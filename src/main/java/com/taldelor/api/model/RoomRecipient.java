package com.taldelor.api.model;

/** A chat room, known by its id. */
public class RoomRecipient implements Recipient {

	private final long roomId;

	public RoomRecipient(long roomId) {
		this.roomId = roomId;
	}

	public long getRoomId() {
		return roomId;
	}

	/**
	 * Display text only, e.g. "room 42".
	 */
	@Override
	public String toString() {
		return "room " + roomId;
	}
}
