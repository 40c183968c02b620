package com.taldelor.example;

import com.taldelor.api.model.ChatType;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.request.OfflineMsgListRequest;
import com.taldelor.api.net.request.UploadFileRequest;
import com.taldelor.api.net.session.LoginSession;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.service.ChatService;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

/**
 * The chat example: starts the chat service's replacement (ports: -Dtaldelor.port,
 * -Dtaldelor.httpPort, 0 = any free one), makes two accounts' dispatchers and runs through the
 * SDK's jobs, printing what each callback hears. Run: mvn -q test -Dtest=ChatExample
 */
public class ChatExample {

	private final RoomRecipient room = new RoomRecipient(100);

	@Test
	public void run() throws Exception {
		LoginSession.timeout = 1000;
		ChatService service = new ChatService(Integer.getInteger("taldelor.port", 0), Integer.getInteger("taldelor.httpPort", 0)).start();
		say("Chat service replacement: socket " + service.getAddress() + ", HTTP " + service.getHttpUrl());
		ChatClient alice = new ChatClient(service, "alice"), bob = new ChatClient(service, "bob");
		UserRecipient toBob = new UserRecipient("bob");

		say("1. Login and status (a send before login bounces)");
		Packet early = alice.send(alice.text(toBob, "before login", null));
		alice.await("notSent");
		say("bounced with code " + early.getReturnCode());
		login(alice);
		login(bob);

		say("2, 3. alice sends to bob: text, voice, picture, rich text, then each with extra data (MIX forms)");
		for (String extra : new String[] { null, "{\"level\":3}" })
			for (Message2 message : new Message2[] { alice.text(toBob, "hello bob", extra), alice.voice(toBob, 3000, "voice clip", extra),
					alice.pic(toBob, "photo", "preview", extra), alice.rich(toBob, "<b>rich</b>", extra) }) {
				alice.send(message);
				alice.await("sent");
				bob.await("message");
			}
		say("receipts the service got: " + service.receipts);
		say("a picture whose upload is refused (no data), a voice clip with no data:");
		for (Message2 message : new Message2[] { alice.pic(toBob, null, null, null), alice.voice(toBob, 1000, null, null) }) {
			Packet packet = alice.send(message);
			alice.await("notSent");
			say("not sent, code " + packet.getReturnCode());
		}

		say("4. Rooms: both join room 100, bob asks for its members, alice sends to the room");
		for (ChatClient client : new ChatClient[] { alice, bob }) {
			client.dispatcher.send(Packet.joinRoom(room));
			client.await("joined");
		}
		bob.dispatcher.send(Packet.roomPage(room, 0));
		bob.await("members");
		alice.send(alice.text(room, "hello room", null));
		alice.await("sent");
		bob.await("message");
		say("the service holds its answers: a join request times out");
		service.hold(true);
		alice.dispatcher.send(Packet.joinRoom(new RoomRecipient(200)));
		alice.await("timeout");
		service.hold(false);

		say("5. Offline messages: bob disconnects, alice sends to him and to the room, bob asks for them");
		bob.dispatcher.disconnect();
		bob.await("status");
		while (service.isConnected("bob"))
			Thread.sleep(20);
		alice.send(alice.text(toBob, "while you were away", null));
		alice.send(alice.text(room, "room news", null));
		alice.send(alice.text(room, "group news", null));
		for (int i = 0; i < 3; i++)
			alice.await("sent");
		login(bob);
		offline(bob, ChatType.TALDELOR_USER, null, 20);
		offline(bob, ChatType.TALDELOR_ROOM, Long.valueOf(100), 1);
		offline(bob, ChatType.TALDELOR_GROUP, Long.valueOf(100), 20);

		say("6. Upload through RequestSender, and the bytes served back");
		UploadFileRequest upload = new UploadFileRequest();
		upload.uploadFile(TextUtil.encode("file content"));
		alice.requestSender.submit(upload).get();
		say("url " + upload.getUrl() + " serves '" + TextUtil.bytesToString(fetch(upload.getUrl())) + "'");
		UploadFileRequest empty = new UploadFileRequest();
		empty.uploadFile(new byte[0]);
		alice.requestSender.submit(empty).get();
		say("an empty upload is refused, url " + empty.getUrl());

		say("Notices, pushes and server errors");
		service.notice("maintenance at noon");
		alice.await("notice");
		bob.await("notice");
		service.push("new season");
		alice.await("push");
		bob.await("push");
		ChatClient nobody = new ChatClient(service, "");
		nobody.label = "(no user id)";
		nobody.dispatcher.login("nobody");
		nobody.await("error");

		say("A second login of alice elsewhere kicks the first out (a logout for each joined room, then the reason)");
		ChatClient alice2 = new ChatClient(service, "alice");
		alice2.label = "alice (2nd login)";
		login(alice2);
		alice.await("logout");
		alice.await("error");
		alice.await("status");
		service.stop();
	}

	private static void say(String text) {
		System.out.println(text);
	}

	private static void login(ChatClient client) throws InterruptedException {
		client.dispatcher.login(client.userId);
		client.await("status");
	}

	private static void offline(ChatClient client, ChatType type, Object session, int count) throws Exception {
		OfflineMsgListRequest request = new OfflineMsgListRequest();
		request.configure(client.keys, type, session, count, client.options, null, null, client.userId);
		request.setCallback((list, code) -> say("  " + client.userId + " offline " + type + " code " + code + ": "
				+ ChatClient.describe(list)));
		client.requestSender.submit(request).get();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
