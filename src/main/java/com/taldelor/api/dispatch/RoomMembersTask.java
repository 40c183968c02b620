package com.taldelor.api.dispatch;

import com.taldelor.api.model.RoomRecipient;

import java.util.List;

/** Tells the callbacks: a page of room members. */
class RoomMembersTask extends DispatchTask {

	private final RoomRecipient room;
	private final int page;
	private final List members;
	private final int code;

	/**
	 * Goes through pendingQueue; every callback gets the same members list object.
	 */
	RoomMembersTask(MessageDispatcher dispatcher, RoomRecipient room, int page, List members, int code) {
		super(dispatcher.pendingQueue);
		this.room = room;
		this.page = page;
		this.members = members;
		this.code = code;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onRoomMembers(room, page, members, code);
	}
}
