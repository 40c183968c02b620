package com.taldelor.api.dispatch;

import com.taldelor.api.model.RoomRecipient;

/** Tells the callbacks: a member page request not sent. */
class RoomPageTask extends DispatchTask {

	private final RoomRecipient room;
	private final int page;

	/**
	 * page tells the callbacks which page request was not sent.
	 */
	RoomPageTask(MessageDispatcher dispatcher, RoomRecipient room, int page) {
		super(dispatcher.pendingQueue);
		this.room = room;
		this.page = page;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onRoomPageFailed(room, page);
	}
}
