package com.taldelor.api.dispatch;

import com.taldelor.api.net.packets.NoticePacket;

/** Tells the callbacks: a notice. */
class NoticeTask extends DispatchTask {

	private final NoticePacket notice;

	NoticeTask(MessageDispatcher dispatcher, NoticePacket notice) {
		// Notices go through notifyQueue with status and error tasks.
		super(dispatcher.notifyQueue);
		this.notice = notice;
	}

	@Override
	void call(ChatCallback callback) {
		callback.onNotice(notice);
	}
}
