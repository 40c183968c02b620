package com.taldelor.api.dispatch;

import com.taldelor.api.model.Message2;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.packets.NoticePacket;

import java.util.List;

/**
 * What the dispatcher tells its caller; register one in its queues: chatQueue (messages sent and
 * received; voice messages go to voiceQueue instead), notifyQueue (status, server errors, pushes,
 * notices), pendingQueue (room requests). Codes are the API codes (0 success).
 */
public interface ChatCallback {

	/** The service's answer to a send: the message (id "n" + its number) and the code. */
	default void onSendResult(Message2 message, int code) {
	}

	/** A message that was not sent: its packet bounced, the packet's return code says why. */
	default void onMessageNotSent(Message2 message) {
	}

	/**
	 * Every method does nothing by default, so a callback overrides only what it needs. Voice
	 * messages arrive through voiceQueue, the rest through chatQueue.
	 */
	default void onMessage(Message2 message) {
	}

	/** ServerStatusPacket.LOGGED_IN or CLOSED. */
	default void onStatus(int state) {
	}

	/** A server error, or the mapped reason of a kick-out. */
	default void onServerError(int errorCode) {
	}

	/**
	 * A server push, delivered through notifyQueue.
	 */
	default void onPush(Packet packet) {
	}

	default void onNotice(NoticePacket notice) {
	}

	/** The answer to a room join (code 0: joined). */
	default void onRoomJoined(PendingRequest request, Packet ack, int code) {
	}

	/**
	 * A timed room request that got no answer in time.
	 */
	default void onTimeout(PendingRequest request) {
	}

	/** The service refused a room request (packet.getRequest() is the request). */
	default void onRequestFailed(Packet packet) {
	}

	/** Kicked out (logged in elsewhere): told once for each room that was joined. */
	default void onLogout(PendingRequest request) {
	}

	/** A member page request that was not sent. */
	default void onRoomPageFailed(RoomRecipient room, int page) {
	}

	/**
	 * One page of a room's members with its API code (0 success); members is an untyped list.
	 */
	default void onRoomMembers(RoomRecipient room, int page, List members, int code) {
	}
}
