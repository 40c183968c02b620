package com.taldelor.api.dispatch;

import com.taldelor.api.model.RoomRecipient;

/** A room join request (the tag of its packet); kept in pendingRequests while the room is joined. */
public class PendingRequest {

	/**
	 * The room to join; fixed for the life of the request.
	 */
	public final RoomRecipient room;

	public PendingRequest(RoomRecipient room) {
		this.room = room;
	}
}
