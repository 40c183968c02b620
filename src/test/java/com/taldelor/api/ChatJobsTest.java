package com.taldelor.api;

import static org.junit.Assert.*;

import com.taldelor.api.dispatch.PendingRequest;
import com.taldelor.api.model.ChatType;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.PicMessage;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketType;
import com.taldelor.api.net.events.server.ServerStatusPacket;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.net.request.OfflineMsgListRequest;
import com.taldelor.api.net.request.UploadFileRequest;
import com.taldelor.api.net.session.LoginSession;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.example.ChatClient;
import com.taldelor.service.ChatService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SDK's six jobs, each through MessageDispatcher as a caller joins it, against the service replacement. */
public class ChatJobsTest {

	ChatService service;
	ChatClient alice, bob;
	final UserRecipient toBob = new UserRecipient("bob");
	final RoomRecipient room = new RoomRecipient(7);

	@Before
	public void start() throws Exception {
		// Set before each test so timeouts come quickly.
		LoginSession.timeout = 500;
		// A fresh service per test, stopped after each.
		service = new ChatService(0, 0).start();
		alice = client("alice");
		bob = client("bob");
	}

	@After
	public void stop() throws Exception {
		service.stop();
	}

	ChatClient client(String user) {
		ChatClient client = new ChatClient(service, user);
		client.label = null;
		return client;
	}

	static void login(ChatClient client) throws Exception {
		client.dispatcher.login(client.userId);
		// await returns the event's arguments; index 1 holds the status.
		assertEquals(ServerStatusPacket.LOGGED_IN, client.await("status")[1]);
	}

	void join(ChatClient client) throws Exception {
		client.dispatcher.send(Packet.joinRoom(room));
		assertEquals(0, client.await("joined")[2]);
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return TextUtil.bytesToString(in.readAllBytes());
		}
	}

	@Test
	public void loginBouncesKicksOutAndDisconnects() throws Exception {
		// Sending before login fails with a notSent event and return code 5.
		Packet early = alice.send(alice.text(toBob, "early", null));
		alice.await("notSent");
		assertEquals(5, early.getReturnCode());
		login(alice);
		join(alice);
		// A second login of the same account kicks the first: its pending join comes in the logout
		// event, then error 403 and CLOSED, and its pending requests are cleared.
		login(client("alice"));
		assertSame(room, ((PendingRequest) alice.await("logout")[1]).room);
		assertEquals(403, alice.await("error")[1]);
		assertEquals(ServerStatusPacket.CLOSED, alice.await("status")[1]);
		assertTrue(alice.pendingRequests.isEmpty());
		login(bob);
		bob.dispatcher.disconnect();
		assertEquals(ServerStatusPacket.CLOSED, bob.await("status")[1]);
	}

	@Test
	public void sendsToUserAndRoomAfterUploads() throws Exception {
		login(alice);
		login(bob);
		PicMessage pic = alice.pic(toBob, "photo", "preview", null);
		VoiceMessage voice = alice.voice(toBob, 3000, "clip", null);
		for (Message2 message : Arrays.asList(alice.text(toBob, "hi", null), voice, pic, alice.rich(toBob, "r", null))) {
			alice.send(message);
			Object[] result = alice.await("sent");
			assertSame(message, result[1]);
			assertEquals(0, result[2]);
			assertEquals(((Message2) bob.await("message")[1]).getMessageId(), message.getMessageId());
			// Ids given by the service start with "n".
			assertTrue(message.getMessageId().startsWith("n"));
		}
		// Picture and voice data are uploaded before sending; their id codes are URLs that serve
		// the raw content.
		assertEquals("photo", fetch(pic.getIdCode()));
		assertEquals("clip", fetch(voice.getIdCode()));
		join(alice);
		alice.send(alice.text(room, "to room", null));
		assertEquals(0, alice.await("sent")[2]);
		// A picture without data fails with 304; a voice with empty data fails with 9999.
		Packet refused = alice.send(alice.pic(toBob, null, null, null));
		alice.await("notSent");
		assertEquals(304, refused.getReturnCode());
		Packet empty = alice.send(alice.voice(toBob, 1000, "", null));
		alice.await("notSent");
		assertEquals(9999, empty.getReturnCode());
	}

	/** Each kind of message, plain and with extra data (delivered in its MIX form). */
	List<Message2> kinds(Recipient to) {
		List<Message2> list = new ArrayList<Message2>();
		// Eight messages: four kinds, each without and with extra data.
		for (String extra : new String[] { null, "ex" })
			list.addAll(Arrays.asList(alice.text(to, "hi", extra), alice.voice(to, 3000, "clip", extra),
					alice.pic(to, "img", "img", extra), alice.rich(to, "rich", extra)));
		return list;
	}

	@Test
	public void receivesEachKindOnceWithReceipts() throws Exception {
		login(alice);
		login(bob);
		for (Message2 sent : kinds(toBob)) {
			alice.send(sent);
			alice.await("sent");
			assertEquals(ChatClient.describe(sent), ChatClient.describe(bob.await("message")[1]));
		}
		// Polls up to 100 times 20 ms for receipt 8; receipts 1 and 8 must both be there.
		for (int i = 0; i < 100 && !service.receipts.contains(8L); i++)
			Thread.sleep(20);
		assertTrue(service.receipts.containsAll(Arrays.asList(1L, 8L)));
		// Id 99 dispatched twice arrives once, so the message after n99 is n100.
		for (long id : new long[] { 99, 99, 100 }) {
			Packet packet = PacketType.U2C_USER_MSG.createPacket();
			packet.msgType = MessageType.EMT_TEXT.ordinal();
			packet.messageId = id;
			bob.dispatcher.dispatch(packet);
		}
		assertEquals("n99", ((Message2) bob.await("message")[1]).getMessageId());
		assertEquals("n100", ((Message2) bob.await("message")[1]).getMessageId());
	}

	@Test
	public void joinsRoomsListsMembersAndTimesOut() throws Exception {
		login(alice);
		login(bob);
		join(alice);
		join(bob);
		alice.send(alice.text(room, "hello room", null));
		assertEquals(room.getRoomId(), ((RoomRecipient) ((Message2) bob.await("message")[1]).getReceiver()).getRoomId());
		bob.dispatcher.send(Packet.roomPage(room, 0));
		Object[] page = bob.await("members");
		assertEquals(Arrays.asList("alice", "bob"), names((List) page[3]));
		// Members come in the order they joined.
		assertEquals(0, page[4]);
		// a join that times out takes the joined room away
		service.hold(true);
		bob.dispatcher.send(Packet.joinRoom(room));
		assertEquals(room.getRoomId(), ((PendingRequest) bob.await("timeout")[1]).room.getRoomId());
		// After the timeout no pending request remains for the room.
		assertNull(bob.pendingRequests.get(room.getRoomId()));
	}

	static List<String> names(List users) {
		String[] names = new String[users.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((UserRecipient) users.get(i)).getName();
		return Arrays.asList(names);
	}

	@Test
	public void keepsMessagesForOfflineAccounts() throws Exception {
		login(alice);
		login(bob);
		join(bob);
		bob.dispatcher.disconnect();
		bob.await("status");
		// Waits until the service sees the account gone, so the sends below are kept offline.
		for (int i = 0; i < 100 && service.isConnected("bob"); i++)
			Thread.sleep(20);
		join(alice);
		List<Message2> sent = kinds(toBob);
		sent.add(alice.text(room, "room news", null));
		for (Message2 message : sent) {
			alice.send(message);
			alice.await("sent");
		}
		login(bob);
		List got = offline(bob, ChatType.TALDELOR_USER, null, 0);
		got.addAll(offline(bob, ChatType.TALDELOR_ROOM, room.getRoomId(), 0));
		// User and room offline lists together hold everything sent, in order; the group list is
		// empty and an account never logged in gets 306.
		assertEquals(ChatClient.describe(sent), ChatClient.describe(got));
		assertTrue(offline(bob, ChatType.TALDELOR_GROUP, null, 0).isEmpty());
		offline(client("carol"), ChatType.TALDELOR_USER, null, 306);
	}

	List result;

	List offline(ChatClient client, ChatType type, Object session, int expected) throws Exception {
		OfflineMsgListRequest request = new OfflineMsgListRequest();
		request.configure(client.keys, type, session, 10, client.options, null, null, client.userId);
		// The callback checks the code and hands the list out through the result field; get()
		// waits for it.
		request.setCallback((list, code) -> {
			assertEquals(expected, code);
			result = list;
		});
		client.requestSender.submit(request).get();
		return result;
	}

	@Test
	public void uploadsAndServesFiles() throws Exception {
		UploadFileRequest upload = new UploadFileRequest();
		upload.uploadFile(TextUtil.encode("bytes"));
		alice.requestSender.submit(upload).get();
		assertEquals("bytes", fetch(upload.getUrl()));
		UploadFileRequest empty = new UploadFileRequest();
		// An empty upload leaves no URL.
		empty.uploadFile(new byte[0]);
		alice.requestSender.submit(empty).get();
		assertNull(empty.getUrl());
	}
}
