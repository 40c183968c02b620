package com.taldelor.api;

import static org.junit.Assert.*;

import com.taldelor.api.model.Message2;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketType;
import com.taldelor.api.net.packets.NoticePacket;
import com.taldelor.api.net.packets.ServerPushPacket;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.net.request.OfflineMsgListRequest;
import com.taldelor.api.net.session.LoginSession;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.example.ChatClient;
import com.taldelor.service.ChatService;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules and error paths the jobs rest on. */
public class ChatRulesTest {

	ChatService service;
	ChatClient bob;
	int code;

	@Before
	public void start() throws Exception {
		// Port 0 lets both servers take any free port, so test runs do not clash over fixed ones.
		service = new ChatService(0, 0).start();
		bob = new ChatClient(service, "bob");
		bob.label = null;
	}

	@After
	public void stop() throws Exception {
		service.stop();
	}

	@Test
	public void offlineListStatusesGiveTheirCodes() {
		// Each pair is the status in the response body, then the code the callback must report.
		int[][] codes = { { 310, 700 }, { 300, 301 }, { 500, 800 }, { 402, 421 }, { 403, 420 }, { 401, 306 },
				{ 404, 501 }, { 201, 9999 } };
		for (int[] pair : codes)
			assertEquals(pair[1], parse("{\"status\":" + pair[0] + "}"));
		assertEquals(304, parse("not json"));
		// A MIX part starts with a two-byte length, low byte first. Here 9,0 declares 9 bytes but
		// only 'a' follows, so one unreadable entry fails the whole list with 304.
		String brokenMix = Base64.getEncoder().encodeToString(new byte[] { 9, 0, 'a' });
		assertEquals(304, parse("{\"status\":200,\"msgList\":[{\"msgContent\":\"" + brokenMix + "\",\"sendDate\":1,"
				+ "\"msgID\":2,\"msgType\":" + MessageType.EMT_MIX_TEXT.ordinal() + ",\"sessionID\":\"a\",\"sendAccount\":\"a\"}]}"));
		OfflineMsgListRequest request = new OfflineMsgListRequest();
		request.setCallback((list, result) -> code = result);
		code = 0;
		request.onError(0);
		assertEquals(304, code);
	}

	int parse(String body) {
		OfflineMsgListRequest request = new OfflineMsgListRequest();
		request.setCallback((list, result) -> code = result);
		request.parseResponse(new ByteArrayInputStream(TextUtil.encode(body)), -1);
		return code;
	}

	Packet roomMessage(long roomId, long messageId, MessageType type, byte[] payload) {
		Packet packet = PacketType.U2C_ROOM_MSG.createPacket();
		packet.roomId = roomId;
		packet.messageId = messageId;
		packet.header = LoginSession.defaultHeader;
		packet.name = "alice";
		packet.msgType = type.ordinal();
		packet.payload = payload;
		return packet;
	}

	@Test
	public void joinAcksRecordAndRemoveTheRoomsThatGateRoomMessages() throws Exception {
		RoomRecipient room = new RoomRecipient(7);
		Packet join = Packet.joinRoom(room);
		// Result 0 must record room 7. Result 35, the service's answer for a full room, must
		// report 402 and drop the room again.
		for (int result : new int[] { 0, 35 }) {
			Packet ack = PacketType.U2C_JOIN_ROOM_ACK.createPacket();
			ack.setRequest(join);
			ack.roomId = 7;
			ack.code = result;
			bob.dispatcher.dispatch(ack);
			assertEquals(result == 0 ? 0 : 402, bob.await("joined")[2]);
			bob.dispatcher.dispatch(roomMessage(8, result + 1, MessageType.EMT_TEXT, TextUtil.encode("other room")));
			bob.dispatcher.dispatch(roomMessage(7, result + 2, MessageType.EMT_TEXT, TextUtil.encode("room")));
			bob.dispatcher.dispatch(roomMessage(7, result + 3, MessageType.EMT_MIX_TEXT, new byte[] { 9, 0, 'a' }));
			bob.dispatcher.dispatch(roomMessage(7, result + 4, MessageType.EMT_MIX_VOICEFILE_EX, new byte[] { 1, 0, 5, 0, 0, 0 }));
			if (result == 0)
				assertEquals("room", ((TextMessage) bob.await("message")[1]).getText());
			assertEquals(result == 0, bob.pendingRequests.containsKey(7L));
		}
		// Waits on an empty task so the work queued by the dispatches ahead of it has run before
		// the count, which must find nothing left over.
		bob.runner.submit(() -> { }).get();
		assertEquals(0, bob.count("message"));
	}

	@Test
	public void noticesPushesAndServerErrorsReachTheirCallbacks() throws Exception {
		// The service puts a client in its broadcast list before sending the status, so the notice
		// and push below reach bob only after this.
		bob.dispatcher.login("bob");
		bob.await("status");
		service.notice("notice");
		service.push("push");
		assertEquals("notice", ((NoticePacket) bob.await("notice")[1]).getText());
		assertEquals("push", ((ServerPushPacket) bob.await("push")[1]).getText());
		// The service refuses an empty account name with server error 34.
		ChatClient nobody = new ChatClient(service, "");
		nobody.label = null;
		nobody.dispatcher.login("");
		assertEquals(34, nobody.await("error")[1]);
	}
}
