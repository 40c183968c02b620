package com.taldelor.example;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.common.SendOptions;
import com.taldelor.api.core.RequestSender;
import com.taldelor.api.dispatch.Account;
import com.taldelor.api.dispatch.ChatCallback;
import com.taldelor.api.dispatch.MessageDispatcher;
import com.taldelor.api.dispatch.PendingRequest;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.PicMessage;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RichTextMessage;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.packets.NoticePacket;
import com.taldelor.api.net.packets.ServerPushPacket;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.service.ChatService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A caller of the chat SDK: makes a MessageDispatcher as an app does (Account, key holder,
 * settings, queues, RequestSender, a Listener running the posted tasks on one thread), registers
 * itself as the callback in every queue, and keeps (and prints) what it hears.
 */
public class ChatClient implements ChatCallback {

	public final String userId;
	public final Bytes keys = new Bytes("example-app-key", "example-client");
	public final SendOptions options = new SendOptions();
	public final Hashtable pendingRequests = new Hashtable();
	public final RequestSender requestSender;
	public final ExecutorService runner = Executors.newSingleThreadExecutor();
	public final MessageDispatcher dispatcher;
	public String label;
	private final LinkedList<Object[]> events = new LinkedList<Object[]>();

	public ChatClient(ChatService service, String userId) {
		this.userId = userId;
		label = userId;
		options.put("taldelor_version", "1.0");
		requestSender = new RequestSender(service.getHttpUrl());
		ArrayList chat = new ArrayList(), notify = new ArrayList(), voice = new ArrayList(), pending = new ArrayList();
		for (ArrayList queue : Arrays.asList(chat, notify, voice, pending))
			queue.add(this);
		dispatcher = new MessageDispatcher(keys, new Account(userId, service.getAddress()), options, pendingRequests,
				chat, notify, voice, pending, requestSender, runner::execute, false);
	}

	/** Messages from this account, with extra data when extra is not null. */
	public TextMessage text(Recipient to, String text, String extra) {
		TextMessage message = new TextMessage(UUID.randomUUID().toString(), System.currentTimeMillis(), to, new UserRecipient(userId));
		message.setText(text);
		return extra(message, extra);
	}

	public VoiceMessage voice(Recipient to, long duration, String data, String extra) {
		VoiceMessage message = new VoiceMessage(UUID.randomUUID().toString(), System.currentTimeMillis(), to, new UserRecipient(userId));
		message.setDuration(duration);
		message.setVoiceData(new ByteArrayOutputStream());
		message.getVoiceData().writeBytes(TextUtil.encode(data));
		return extra(message, extra);
	}

	public PicMessage pic(Recipient to, String image, String preview, String extra) {
		PicMessage message = new PicMessage(UUID.randomUUID().toString(), System.currentTimeMillis(), to, new UserRecipient(userId));
		message.setImageData(image == null ? null : TextUtil.encode(image));
		message.setPreviewData(TextUtil.encode(preview));
		return extra(message, extra);
	}

	public RichTextMessage rich(Recipient to, String content, String extra) {
		RichTextMessage message = new RichTextMessage(UUID.randomUUID().toString(), System.currentTimeMillis(), to, new UserRecipient(userId));
		message.setContent(TextUtil.encode(content));
		return extra(message, extra);
	}

	private <M extends Message2> M extra(M message, String extra) {
		message.setExtraData(extra == null ? null : TextUtil.encode(extra));
		return message;
	}

	/** Sends the message; the packet keeps the return code of a send that bounced. */
	public Packet send(Message2 message) {
		Packet packet = Packet.forMessage(message);
		dispatcher.send(packet);
		return packet;
	}

	/** Waits (up to 10 s) for the next event of that kind: {kind, values...}. */
	public synchronized Object[] await(String kind) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (Object[] event : events)
				if (event[0].equals(kind)) {
					events.remove(event);
					return event;
				}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new AssertionError(userId + " heard no " + kind + ", only " + describe(events.toArray()));
			wait(left);
		}
	}

	/** How many events of that kind were heard and not yet awaited. */
	public synchronized int count(String kind) {
		int count = 0;
		for (Object[] event : events)
			count += event[0].equals(kind) ? 1 : 0;
		return count;
	}

	private synchronized void hear(Object... event) {
		if (label != null)
			System.out.println("  " + label + " hears " + describe(event));
		events.add(event);
		notifyAll();
	}

	public static String describe(Object value) {
		if (value instanceof Object[] || value instanceof List) {
			StringBuilder text = new StringBuilder();
			for (Object item : value instanceof List ? ((List) value).toArray() : (Object[]) value)
				text.append(text.length() == 0 ? "" : " ").append(describe(item));
			return text.toString();
		}
		if (value instanceof PendingRequest)
			return "[request " + ((PendingRequest) value).room + "]";
		if (value instanceof NoticePacket)
			return "[" + ((NoticePacket) value).getEntryType() + " '" + ((NoticePacket) value).getText() + "']";
		if (value instanceof ServerPushPacket)
			return "[push '" + ((ServerPushPacket) value).getText() + "']";
		if (!(value instanceof Message2))
			return String.valueOf(value);
		Message2 m = (Message2) value;
		String text = m instanceof TextMessage ? "text '" + ((TextMessage) m).getText() + "'"
				: m instanceof RichTextMessage ? "rich text '" + TextUtil.bytesToString(((RichTextMessage) m).getContent()) + "'"
				: m instanceof PicMessage ? "picture " + ((PicMessage) m).getIdCode() + " preview " + length(((PicMessage) m).getImageData())
				: "voice " + ((VoiceMessage) m).getDuration() + " ms " + ((VoiceMessage) m).getIdCode();
		return "[" + m.getMessageId() + " " + m.getSender() + "->" + m.getReceiver() + " " + text
				+ (m.getExtraData() == null ? "" : " extra '" + TextUtil.bytesToString(m.getExtraData()) + "'") + "]";
	}

	private static String length(byte[] data) {
		return data == null ? "none" : data.length + " bytes";
	}

	public void onSendResult(Message2 message, int code) {
		hear("sent", message, code);
	}

	public void onMessageNotSent(Message2 message) {
		hear("notSent", message);
	}

	public void onMessage(Message2 message) {
		hear("message", message);
	}

	public void onStatus(int state) {
		hear("status", state);
	}

	public void onServerError(int errorCode) {
		hear("error", errorCode);
	}

	public void onPush(Packet packet) {
		hear("push", packet);
	}

	public void onNotice(NoticePacket notice) {
		hear("notice", notice);
	}

	public void onRoomJoined(PendingRequest request, Packet ack, int code) {
		hear("joined", request, code);
	}

	public void onTimeout(PendingRequest request) {
		hear("timeout", request);
	}

	public void onRequestFailed(Packet packet) {
		hear("failed", packet);
	}

	public void onLogout(PendingRequest request) {
		hear("logout", request);
	}

	public void onRoomPageFailed(RoomRecipient room, int page) {
		hear("pageFailed", room, page);
	}

	public void onRoomMembers(RoomRecipient room, int page, List members, int code) {
		hear("members", room, page, members, code);
	}
}
