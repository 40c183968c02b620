/*
 * Routes packets between a login session and the application's callbacks. Outgoing packets go
 * through send, which queues them on the current LoginSession; when there is no session or it is
 * closed, send marks them with return code 5 and feeds them straight back into dispatch. Incoming
 * packets reach dispatch, which branches on the packet class, updates the shared pendingRequests
 * table keyed by room id, and posts a task object to taskRunner instead of invoking callbacks
 * directly. Received chat messages pass through deliverMessage, which acknowledges them, drops
 * repeats using a ring of recent ids, and decodes the payload by message type, while uploadMedia
 * builds outgoing payloads after uploading any voice or picture data.
 */
package com.taldelor.api.dispatch;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.common.Listener;
import com.taldelor.api.core.RequestSender;
import com.taldelor.api.common.SendOptions;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.PicMessage;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RichTextMessage;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.net.Packet;
import com.taldelor.api.net.PacketListener;
import com.taldelor.api.net.PacketType;
import com.taldelor.api.net.ResponseFuture;
import com.taldelor.api.net.events.server.KickOutPacket;
import com.taldelor.api.net.events.server.ServerErrorPacket;
import com.taldelor.api.net.events.server.ServerStatusPacket;
import com.taldelor.api.net.packets.ChatRoomMessagePacket;
import com.taldelor.api.net.packets.MessageReceiptPacket;
import com.taldelor.api.net.packets.NoticePacket;
import com.taldelor.api.net.packets.RequestFailedPacket;
import com.taldelor.api.net.packets.RoomMembersPacket;
import com.taldelor.api.net.packets.RoomPagePacket;
import com.taldelor.api.net.packets.RoomSendPacket;
import com.taldelor.api.net.packets.SendAckPacket;
import com.taldelor.api.net.packets.SendMessageAckPacket;
import com.taldelor.api.net.packets.SendVoiceAckPacket;
import com.taldelor.api.net.packets.ServerPushPacket;
import com.taldelor.api.net.packets.TimeoutPacket;
import com.taldelor.api.net.packets.UserMessagePacket;
import com.taldelor.api.net.packets.UserSendPacket;
import com.taldelor.api.net.request.MessageEncoder;
import com.taldelor.api.net.request.UploadFileRequest;
import com.taldelor.api.net.session.LoginSession;
import com.taldelor.api.net.types.ClientPlatform;
import com.taldelor.api.net.types.EntryType;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

/** 
 * @ClassName: MessageDispatcher 
 * @Description: 消息分发器
 *  
 */ 
public class MessageDispatcher extends PacketListener {
	// lookup from message type ordinals to the case numbers used in deliverMessage
	private static int[] typeMap;
	/**
	 * Read only by login, for the "taldelor_version" entry passed to each new session.
	 */
	private SendOptions settings;
	private RequestSender requestSender;
	private Bytes provider;
	/**
	 * Null until login creates a session; login replaces it only when it is null or closed, and a
	 * kick-out sets it back to null.
	 */
	private LoginSession connection;
	/**
	 * Ring of the last 100 delivered message ids, used by deliverMessage to drop a message the
	 * server sends again.
	 */
	private long[] recentMessageIds;
	/**
	 * Next slot of recentMessageIds to overwrite; wraps to 0 after the last slot.
	 */
	private int recentIndex;
	protected Account account;
	/**
	 * Maps a Long room id to its PendingRequest; dispatch locks on the table itself around each
	 * compound update.
	 */
	protected Hashtable pendingRequests;
	protected ArrayList chatQueue;
	protected ArrayList notifyQueue;
	protected ArrayList voiceQueue;
	protected ArrayList pendingQueue;
	/**
	 * Every callback leaves this class as a task posted here, so no listener code runs on the
	 * thread calling dispatch.
	 */
	protected Listener taskRunner;

	// maps server result codes to API error codes
	protected static int mapErrorCode(int errorCode) {
		// Codes without a branch pass through unchanged: 0 stays 0 (success), 33 becomes 400, and
		// an unlisted 99 stays 99.
		if (errorCode == 0) {
			errorCode = 0;
		}
		else if (errorCode == 20) {
			errorCode = 505;
		}
		else if (errorCode == 33) {
			errorCode = 400;
		}
		else if (errorCode == 34) {
			errorCode = 401;
		}
		else if (errorCode == 35) {
			errorCode = 402;
		}
		else if (errorCode == 36) {
			errorCode = 500;
		}
		else if (errorCode == 37) {
			errorCode = 503;
		}
		else if (errorCode == 17) {
			errorCode = 501;
		}
		else if (errorCode == 18) {
			errorCode = 502;
		}
		else if (errorCode == 40) {
			errorCode = 403;
		}
		else if (errorCode == 39) {
			errorCode = 404;
		}
		else if (errorCode == 50) {
			errorCode = 422;
		}
		else if (errorCode == 49) {
			errorCode = 420;
		}
		return errorCode;
	}

	private void sendReceipt(byte id, long messageId) {
		// The first byte tells the chat kind: deliverMessage passes 0 for one-to-one and 1 for
		// room messages. Going through send means that without an open session the receipt comes
		// back into dispatch with return code 5 instead of being queued.
		MessageReceiptPacket packet = (MessageReceiptPacket) PacketType.C2U_NOTIFY_MSG_RECEIPT_API
				.createPacket();
		packet.setReceipt(id, messageId);
		send(packet);
	}

	private void sendResult(int returnCode, int extraCode, long messageId,
			Message2 message, long timestamp) {
		// A null message posts nothing.
		if (message != null) {
			// A nonzero returnCode means the request failed before the server answered, so the
			// server's result is ignored and 304 is reported. Example: returnCode 0 with extraCode
			// 34 gives 401; returnCode 5 gives 304.
			int errorCode = (returnCode == 0) ? mapErrorCode(extraCode)
					: 304;
			message.setTimestamp(timestamp);
			// Server ids get an "n" prefix, so message id 42 becomes "n42", the same form
			// deliverMessage gives received messages.
			message.setMessageId("n" + messageId);
			taskRunner.post(
					new SendResultTask(this, message, errorCode));
		}
	}

	private void postMessage(Message2 message) {
		// Used for send packets that come back into dispatch, such as those bounced by send with
		// return code 5.
		if (message != null) {
			taskRunner.post(new MessageCallbackTask(this, message));
		}
	}

	private void deliverMessage(UserRecipient sender, Recipient recipient,
			MessageType messageType, byte[] payload, long timestamp,
			long messageId) {
		// The receipt goes out before the repeat check, so a message delivered twice is
		// acknowledged both times but posted to callbacks only once. A recipient of any other
		// class gets no receipt.
		if (recipient instanceof UserRecipient) {
			Logger.log("", "收到单聊消息，发送回执， messageId - > " + messageId);
			sendReceipt((byte) 0, messageId);
		}
		else if (recipient instanceof RoomRecipient) {
			Logger.log("", "收到聊天室消息，发送回执， messageId - > " + messageId);
			sendReceipt((byte) 1, messageId);
		}

		// Linear scan of all 100 slots on every message.
		for (long id : recentMessageIds) {
			if (id == messageId) {
				return;
			}
		}
		// Records the id by overwriting the oldest slot; after 100 ids the index wraps, so only
		// the latest 100 ids are remembered.
		recentMessageIds[(recentIndex++)] = messageId;
		if (recentIndex >= recentMessageIds.length) {
			recentIndex = 0;
		}
		Message2 message = null;
		// getTypeMap turns the enum ordinal into a case number. Types mapped to 2, 3, 5, 6 or 8,
		// UNKOWN (14), and any type left at 0 reach the default branch and produce no message.
		switch (getTypeMap()[messageType.ordinal()]) {
			case 1:
				message = new TextMessage(UUID.randomUUID().toString(),
						timestamp, recipient, sender);
				((TextMessage) message).setText(TextUtil.bytesToString(payload));
				break;
			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			default:
				break;
			case 4:
				try {
					message = new PicMessage(UUID.randomUUID().toString(),
							timestamp, recipient, sender);
					// Layout: one byte of id length n, n id bytes, two bytes of image length, then
					// the image. With n = 3 the id occupies bytes 1 to 3 and the image starts at
					// position 6. This mirrors what uploadMedia writes for EMT_PICEX, where the
					// image bytes are the thumbnail.
					int position = 0;
					int length = payload[(position++)] & 0xFF;
					String idCodeText = TextUtil.bytesToString(payload, position, length);
					position += length;
					length = Bytes.toUnsignedShort(payload[(position++)],
							payload[(position++)]);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// If the length field exceeds the bytes left, write throws
					// IndexOutOfBoundsException, which the catch below turns into an early return.
					stream.write(payload, position, length);

					((PicMessage) message).setImageData(stream.toByteArray());
					((PicMessage) message).setIdCode(idCodeText);
				} catch (Exception e) {
					e.printStackTrace();
					// Returning skips the final post; the receipt was already sent and the id
					// already recorded, so a resend of this id is also dropped.
					return;
				}
				break;
			case 7:
				try {
					// Reads the layout uploadMedia writes for EMT_VOICEFILE_EX: a two-byte count
					// that is multiplied by 20 to give the duration, then the id code as text. A
					// count of 150 gives a duration of 3000, undoing the division by 20 on the
					// sending side.
					message = new VoiceMessage(UUID.randomUUID().toString(),
							timestamp, recipient, sender);
					((VoiceMessage) message).setDuration(
							Bytes.toUnsignedShort(payload[0], payload[1]) * 20);
					((VoiceMessage) message).setIdCode(
							TextUtil.bytesToString(payload, 2, payload.length - 2));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				break;
			case 9:
				// The payload is stored as the content with no parsing.
				message = new RichTextMessage(UUID.randomUUID().toString(),
						timestamp, recipient, sender);
				((RichTextMessage) message).setContent(payload);
				break;
			case 10:
				try {
					// Little-endian layout: a 16-bit text length, the text, a 16-bit extra length,
					// then the extra bytes. For example, bytes 02 00 'h' 'i' 00 00 give text "hi"
					// and an empty extra array. Masking with 0xFFFF allows lengths up to 65535.
					ByteBuffer bytebuffer = ByteBuffer.wrap(payload, 0,
							payload.length);
					bytebuffer.order(ByteOrder.LITTLE_ENDIAN);

					int len = bytebuffer.getShort() & 0xFFFF;
					byte[] buffer = new byte[len];
					bytebuffer.get(buffer, 0, len);
					String content = TextUtil.bytesToString(buffer);

					len = bytebuffer.getShort() & 0xFFFF;
					byte[] extra = new byte[len];
					bytebuffer.get(extra, 0, len);

					message = new TextMessage(UUID.randomUUID().toString(),
							timestamp, recipient, sender);
					((TextMessage) message).setText(content);
					((TextMessage) message).setExtraData(extra);
				} catch (Exception e) {
					e.printStackTrace();
					// A truncated payload makes get throw BufferUnderflowException. A null message
					// here has the same effect as the early returns above: the final check posts
					// nothing.
					message = null;
				}
				break;
			case 11:
				try {
					message = new PicMessage(UUID.randomUUID().toString(),
							timestamp, recipient, sender);
					// Layout: a 16-bit field that is ignored, a one-byte id length and the id,
					// then a 16-bit image length with the image, then a 16-bit extra length with
					// the extra data.
					ByteBuffer picBuffer = ByteBuffer.wrap(payload, 0,
							payload.length);
					picBuffer.order(ByteOrder.LITTLE_ENDIAN);

					// the leading 16-bit field is skipped
					picBuffer.getShort();
					int idCodeLength = picBuffer.get() & 0xFF;
					byte[] idCode = new byte[idCodeLength];
					picBuffer.get(idCode, 0, idCodeLength);

					int imageLength = picBuffer.getShort() & 0xFFFF;
					byte[] image = new byte[imageLength];
					picBuffer.get(image, 0, imageLength);

					int picExtraLength = picBuffer.getShort() & 0xFFFF;
					byte[] picExtra = new byte[picExtraLength];
					picBuffer.get(picExtra, 0, picExtraLength);

					((PicMessage) message).setImageData(image);
					((PicMessage) message).setIdCode(TextUtil.bytesToString(idCode));
					((PicMessage) message).setExtraData(picExtra);
				} catch (Exception e) {
					e.printStackTrace();
					message = null;
				}
				break;
			case 12:
				try {
					ByteBuffer voiceBuffer = ByteBuffer.wrap(payload, 0,
							payload.length);
					voiceBuffer.order(ByteOrder.LITTLE_ENDIAN);

					// The first length covers the two-byte interval field as well as the id code,
					// so a value of 10 leaves 8 id bytes. A value below 2 gives a negative array
					// size, and the exception is caught below.
					int nVoiceLength = voiceBuffer.getShort() & 0xFFFF;
					int intervalTime = voiceBuffer.getShort() & 0xFFFF;

					byte[] voiceIdCode = new byte[nVoiceLength - 2];
					voiceBuffer.get(voiceIdCode, 0, nVoiceLength - 2);

					int nLength = voiceBuffer.getShort() & 0xFFFF;
					byte[] voiceExtra = new byte[nLength];
					voiceBuffer.get(voiceExtra, 0, nLength);

					// As in case 7, the stored count is multiplied by 20 to give the duration.
					message = new VoiceMessage(UUID.randomUUID().toString(),
							timestamp, recipient, sender);
					((VoiceMessage) message)
							.setDuration(intervalTime * 20);
					((VoiceMessage) message).setIdCode(TextUtil
							.bytesToString(voiceIdCode));
					((VoiceMessage) message).setExtraData(voiceExtra);
				} catch (Exception e) {
					e.printStackTrace();
					message = null;
				}
				break;
			case 13:
				try {
					ByteBuffer byteBuffer = ByteBuffer.wrap(payload, 0,
							payload.length);
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

					// Two length-prefixed blocks, each with a 16-bit little-endian length: the
					// rich-text content, then the extra data.
					int nSubContentSize = byteBuffer.getShort() & 0xFFFF;
					byte[] subContent = new byte[nSubContentSize];
					byteBuffer.get(subContent, 0, nSubContentSize);
					int nRemainSize = byteBuffer.getShort() & 0xFFFF;
					byte[] remainContent = new byte[nRemainSize];
					byteBuffer.get(remainContent, 0, nRemainSize);

					message = new RichTextMessage(
							UUID.randomUUID().toString(), timestamp,
							recipient, sender);
					((RichTextMessage) message).setContent(subContent);
					((RichTextMessage) message).setExtraData(remainContent);
				} catch (Exception e) {
					e.printStackTrace();
					message = null;
				}
				break;
		}

		// The random UUID given at construction is replaced here by the server id with the "n"
		// prefix.
		if (message != null) {
			message.setMessageId("n" + messageId);
			taskRunner.post(
					new MessageReceivedTask(this, message));
		}
	}

	public MessageDispatcher(Bytes provider, Account account,
			SendOptions settings, Hashtable pendingRequests,
			ArrayList chatQueue, ArrayList notifyQueue, ArrayList voiceQueue,
			ArrayList pendingQueue, RequestSender requestSender,
			Listener taskRunner, boolean isService) {
		recentIndex = 0;

		// Java zero-fills the array, so each slot starts as 0 until a real id overwrites it.
		recentMessageIds = new long[100];
		this.account = account;
		this.chatQueue = chatQueue;
		this.notifyQueue = notifyQueue;
		this.voiceQueue = voiceQueue;
		this.pendingQueue = pendingQueue;
		this.settings = settings;
		this.provider = provider;
		this.pendingRequests = pendingRequests;
		this.requestSender = requestSender;
		this.taskRunner = taskRunner;

		for (int i = 0; i < recentMessageIds.length; i++)
			recentMessageIds[i] = 0L;
	}

	@Override
	public final void disconnect() {
		// Reads the field once into a local, so a kick-out clearing connection between the null
		// check and the call cannot cause a NullPointerException.
		LoginSession session = connection;
		if (session != null)
			session.disconnect();
	}

	@Override
	public final void login(String userName) {
		// The lock stops two concurrent logins from each creating a session. While a session is
		// open, the call does nothing and userName is ignored.
		synchronized (this) {
			LoginSession session = connection;
			if ((session == null) || (session.isClosed())) {
				// Every session is created with ClientPlatform.ANDROID and the account's own
				// server address and user id.
				connection = new LoginSession(this, account.getServerAddress(), provider
						.getAppKey(), ClientPlatform.ANDROID, account.getUserId(),
						requestSender, settings.get("taldelor_version"), provider
								.getClientInfo());

				connection.setUsername(userName);
				// The name is set before start, so the session has it before it begins running.
				connection.start();
			}
		}
	}

	@Override
	public final void send(Packet packet) {
		// Return code 5 marks a packet that could not be queued and goes straight to dispatch; 1
		// marks a packet handed to the session. A UserSendPacket sent with no session therefore
		// reaches the UserSendPacket branch of dispatch and is posted through postMessage.
		LoginSession session = connection;
		if ((session != null) && (session.isClosed())) {
			packet.setReturnCode(5);
			dispatch(packet);
		}
		else if (session != null) {
			packet.setReturnCode(1);
			session.enqueuePacket(packet);
		}
		else {
			packet.setReturnCode(5);
			dispatch(packet);
		}
	}

	@Override
	public final boolean uploadMedia(Packet packet) {
		// Builds the wire payload of a send packet from the Message2 stored under "message" in its
		// tag map. It returns true when the payload is set, or false after setting a return code.
		// Packets of other classes, and message classes not listed below, return true without any
		// payload being set.
		if ((packet instanceof RoomSendPacket)
				|| ((packet instanceof UserSendPacket))) {
			HashMap map = (HashMap) packet.getTag();
			Message2 message = (Message2) map.get("message");
			Recipient recipient = message.getReceiver();

			if ((recipient instanceof RoomRecipient)) {
				RoomRecipient room = (RoomRecipient) recipient;

				if ((message instanceof TextMessage)) {
					// Text goes through MessageEncoder together with the client info, then
					// TextUtil.encode turns it into bytes.
					String content = MessageEncoder.encode(provider.getClientInfo(),
							(TextMessage) message);
					((RoomSendPacket) packet).setPayload(room.getRoomId(),
							MessageType.EMT_TEXT,
							TextUtil.encode(content), message.getExtraData());

					return true;
				}
				if ((message instanceof VoiceMessage)) {
					VoiceMessage voice = (VoiceMessage) message;
					ByteArrayOutputStream stream = voice.getVoiceData();

					if (stream != null) {
						// The upload blocks this thread on responseFuture.get(). An exception from
						// get is only printed, and success is judged only by whether getUrl
						// returns a non-null URL.
						UploadFileRequest uploadFileRequest = new UploadFileRequest();
						uploadFileRequest.uploadFile(stream.toByteArray());

						ResponseFuture responseFuture = requestSender
								.submit(uploadFileRequest);
						try {
							responseFuture.get();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						String fileUrl = uploadFileRequest.getUrl();
						if (fileUrl != null) {
							((VoiceMessage) message).setIdCode(fileUrl);

							ByteArrayOutputStream payload = new ByteArrayOutputStream();
							try {
								// The payload is two bytes of duration / 20 followed by the URL
								// bytes. A duration of 3000 is sent as 150, and deliverMessage
								// case 7 multiplies it back by 20.
								payload.write(Bytes.shortToBytes((int) (voice
										.getDuration() / 20L)));
								payload.write(TextUtil.encode(fileUrl));

								((RoomSendPacket) packet).setPayload(room.getRoomId(),
										MessageType.EMT_VOICEFILE_EX, payload
												.toByteArray(), message.getExtraData());

								return true;
							} catch (IOException e) {
								e.printStackTrace();

								packet.setReturnCode(9999);
								return false;
							}
						}
						packet
								.setReturnCode(304);
					}
					packet
							.setReturnCode(9999);
					return false;
				}
				if ((message instanceof PicMessage)) {
					PicMessage pic = (PicMessage) message;
					byte[] picData = pic.getImageData();
					byte[] extra = pic.getPreviewData();
					// The thumbnail is built from the preview data and placed in the payload; the
					// full picture reaches the receiver only through the uploaded URL.
					byte[] thumbnail = Bytes.makeThumbnail(extra);

					// A missing image is uploaded as an empty array rather than skipped.
					if (picData == null)
						picData = new byte[0];

					UploadFileRequest uploadPic = new UploadFileRequest();
					uploadPic.uploadFile(picData);

					ResponseFuture picUploadFuture = requestSender
							.submit(uploadPic);
					try {
						picUploadFuture.get();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					String fileUrl = uploadPic.getUrl();
					if (fileUrl != null) {
						pic.setIdCode(fileUrl);

						ByteArrayOutputStream payload = new ByteArrayOutputStream();
						byte[] idCode = TextUtil.encode(fileUrl);
						try {
							// write(int) keeps only the low 8 bits, so the URL length takes one
							// byte, matching the payload[0] & 0xFF read in deliverMessage case 4.
							payload.write(idCode.length);
							payload.write(idCode);
							payload.write(Bytes.shortToBytes(thumbnail.length));
							payload.write(thumbnail);
							((RoomSendPacket) packet).setPayload(room.getRoomId(),
									MessageType.EMT_PICEX, payload
											.toByteArray(), message.getExtraData());

							return true;
						} catch (IOException e) {
							e.printStackTrace();

							packet.setReturnCode(9999);
							return false;
						}
					}
					packet
							.setReturnCode(304);
					return false;
				}

				if ((message instanceof RichTextMessage)) {
					RichTextMessage richTextMessage = (RichTextMessage) message;
					((RoomSendPacket) packet).setPayload(room.getRoomId(),
							MessageType.EMT_RICH_TEXT, richTextMessage
									.getContent(), message.getExtraData());

					return true;
				}

			}
			else if ((recipient instanceof UserRecipient)) {
				// Mirrors the room branch, but addresses the packet by user name instead of room
				// id.
				UserRecipient user = (UserRecipient) recipient;

				if ((message instanceof TextMessage)) {
					String content = MessageEncoder.encode(provider.getClientInfo(),
							(TextMessage) message);
					((UserSendPacket) packet).setPayload(user.getName(),
							MessageType.EMT_TEXT, TextUtil
									.encode(content), message.getExtraData());

					return true;
				}
				if ((message instanceof VoiceMessage)) {
					VoiceMessage voice = (VoiceMessage) message;
					ByteArrayOutputStream stream = voice.getVoiceData();

					if (stream != null) {
						UploadFileRequest uploadFileRequest = new UploadFileRequest();
						uploadFileRequest.uploadFile(stream.toByteArray());

						ResponseFuture responseFuture = requestSender
								.submit(uploadFileRequest);
						try {
							responseFuture.get();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						String fileUrl = uploadFileRequest.getUrl();
						if (fileUrl != null) {
							((VoiceMessage) message).setIdCode(fileUrl);

							ByteArrayOutputStream payload = new ByteArrayOutputStream();
							try {
								payload.write(Bytes.shortToBytes((int) (voice
										.getDuration() / 20L)));
								payload.write(TextUtil.encode(fileUrl));

								((UserSendPacket) packet).setPayload(user.getName(),
										MessageType.EMT_VOICEFILE_EX, payload
												.toByteArray(), voice.getExtraData());

								return true;
							} catch (IOException e) {
								e.printStackTrace();

								packet.setReturnCode(9999);
								return false;
							}
						}
						packet
								.setReturnCode(304);
					}
					packet
							.setReturnCode(9999);
					return false;
				}
				if ((message instanceof PicMessage)) {
					PicMessage pic = (PicMessage) message;
					byte[] picData = pic.getImageData();
					byte[] extra = pic.getPreviewData();
					byte[] thumbnail = Bytes.makeThumbnail(extra);

					if (picData == null)
						picData = new byte[0];

					UploadFileRequest uploadPic = new UploadFileRequest();
					uploadPic.uploadFile(picData);

					ResponseFuture picUploadFuture = requestSender
							.submit(uploadPic);
					try {
						picUploadFuture.get();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					String fileUrl = uploadPic.getUrl();
					if (fileUrl != null) {
						pic.setIdCode(fileUrl);

						ByteArrayOutputStream payload = new ByteArrayOutputStream();
						byte[] idCode = TextUtil.encode(fileUrl);
						try {
							payload.write(idCode.length);
							payload.write(idCode);
							payload.write(Bytes.shortToBytes(thumbnail.length));
							payload.write(thumbnail);
							((UserSendPacket) packet).setPayload(user.getName(),
									MessageType.EMT_PICEX, payload
											.toByteArray(), pic.getExtraData());

							return true;
						} catch (IOException e) {
							e.printStackTrace();

							packet.setReturnCode(9999);
							return false;
						}
					}
					packet
							.setReturnCode(304);
					return false;
				}

				if ((message instanceof RichTextMessage)) {
					RichTextMessage richTextMessage = (RichTextMessage) message;
					((UserSendPacket) packet).setPayload(user.getName(),
							MessageType.EMT_RICH_TEXT, richTextMessage
									.getContent(), richTextMessage.getExtraData());

					return true;
				}
			}

		}
		else if ((packet instanceof TimeoutPacket)) {
			packet.getTag();
		}

		return true;
	}

	@Override
	public void dispatch(Packet response) {
		// A null packet is ignored.
		if (response == null) {
			return;
		}
		
		Logger.log("dispatch", response.toString());

		// Each branch below turns one packet class into one or more tasks on taskRunner, so
		// callbacks run on that runner rather than on the caller's thread.
		if ((response instanceof ServerStatusPacket)) {
			int status = ((ServerStatusPacket) response).getState();
			taskRunner.post(new StatusTask(this, status));
		}
		else if ((response instanceof ServerErrorPacket)) {
			int errorCode = ((ServerErrorPacket) response).getErrorCode();
			taskRunner.post(new ServerErrorTask(this, errorCode));
		}
		else if ((response instanceof ServerPushPacket)) {
			taskRunner.post(new PacketTask(this, response));
		}
		else if ((response instanceof SendAckPacket)) {
			// The originating request's tag holds the PendingRequest that the resulting
			// ResponseTask reports on.
			SendAckPacket packet = (SendAckPacket) response;
			PendingRequest request = (PendingRequest) packet.getRequest()
					.getTag();

			// 304 stays when returnCode is nonzero, meaning the request got no server answer.
			int errorCode = 304;
			if (packet.getReturnCode() == 0) {
				errorCode = mapErrorCode(packet.getResultCode());
				// On success the request is registered under the room id only if that room has no
				// entry yet, so the first registration stays. A mapped server error removes the
				// entry instead.
				if (errorCode == 0) {
					synchronized (pendingRequests) {
						if (pendingRequests.get(Long.valueOf(packet
								.getRoomId())) == null) {
							pendingRequests.put(Long.valueOf(packet
									.getRoomId()), request);
						}
					}
				}
				else {
					synchronized (pendingRequests) {
						pendingRequests.remove(Long.valueOf(packet
								.getRoomId()));
					}
				}

			}
			else {
				synchronized (pendingRequests) {
					// On transport failure the room id is taken from the request rather than from
					// the packet.
					pendingRequests.remove(Long.valueOf(request.room
							.getRoomId()));
				}
			}

			taskRunner.post(new ResponseTask(this, request, packet,
					errorCode));
		}
		else if ((response instanceof TimeoutPacket)) {
			// A timeout's tag is the PendingRequest, which is dropped from the table before
			// TimeoutTask reports it.
			PendingRequest request = (PendingRequest) response.getTag();

			synchronized (pendingRequests) {
				pendingRequests.remove(Long.valueOf(request.room
						.getRoomId()));
			}

			taskRunner.post(new TimeoutTask(this, request));
		}
		else if ((response instanceof RequestFailedPacket)) {
			RequestFailedPacket packet = (RequestFailedPacket) response;
			synchronized (pendingRequests) {
				pendingRequests.remove(Long.valueOf(packet.getRoomId()));
			}
			
			taskRunner.post(
					new RequestFailedTask(this, response));
		}
		else if ((response instanceof KickOutPacket)) {
			LoginSession session = connection;
			if (session != null) {
				// Locks the session and then the table, so each pending request gets a LogoutTask
				// before the table is emptied.
				synchronized (session) {
					synchronized (pendingRequests) {
						for (PendingRequest pending : (Collection<PendingRequest>) pendingRequests
								.values()) {
							taskRunner.post(
									new LogoutTask(this, pending));
						}
						pendingRequests.clear();
					}

					// Clearing the connection lets the next login create a new session; the
					// kick's reason reaches the callbacks as a server error.
					connection = null;
					taskRunner.post(new ServerErrorTask(this, mapErrorCode(((KickOutPacket) response)
							.getReason())));
				}
			}
		}
		else if ((response instanceof RoomSendPacket)) {
			// A send packet reaching dispatch, for example when send bounced it with return code
			// 5, has its message posted through postMessage.
			HashMap map = (HashMap) response.getTag();
			Message2 message = (Message2) map.get("message");
			postMessage(message);
		}
		else if ((response instanceof UserSendPacket)) {
			HashMap map = (HashMap) response.getTag();
			Message2 message = (Message2) map.get("message");
			postMessage(message);
		}
		else if ((response instanceof SendMessageAckPacket)) {
			SendMessageAckPacket packet = (SendMessageAckPacket) response;

			HashMap map = (HashMap) packet.getRequest().getTag();
			Message2 message = (Message2) map.get("message");
			int returnCode = packet.getReturnCode();
			int extraCode = packet.getResultCode();

			// Fields are copied into locals before the request is recycled, and the request is not
			// read after recycle.
			long nMsgId = packet.getMessageId();

			packet.getRequest().recycle();

			sendResult(returnCode, extraCode, nMsgId, message, packet
					.getServerTime());
		}
		else if ((response instanceof SendVoiceAckPacket)) {
			SendVoiceAckPacket packet = (SendVoiceAckPacket) response;

			HashMap map = (HashMap) packet.getRequest().getTag();
			Message2 message = (Message2) map.get("message");
			int returnCode = packet.getReturnCode();
			int extraCode = packet.getResultCode();

			long nMsgId = packet.getMessageId();

			packet.getRequest().recycle();

			sendResult(returnCode, extraCode, nMsgId, message, packet
					.getServerTime());
		}
		else if ((response instanceof ChatRoomMessagePacket)) {
			ChatRoomMessagePacket packet = (ChatRoomMessagePacket) response;
			// Room messages are delivered only for a room with an entry in pendingRequests, which
			// a successful SendAckPacket adds. Hashtable.get is synchronized, so this read takes
			// no explicit lock.
			if (packet.getReturnCode() == 0 && pendingRequests.get(Long.valueOf(packet.getRoomId()))!=null) {
				RoomRecipient room = new RoomRecipient(packet
						.getRoomId());
				UserRecipient user;
				
				// The sender is identified by name when the packet header equals
				// LoginSession.defaultHeader, and by sender id otherwise.
				if (Arrays.equals(LoginSession.defaultHeader, packet.getHeader())) {
					user = new UserRecipient(packet.getSenderName());
				} else {
					user = new UserRecipient(packet.getSenderId());
				}

				MessageType messageType = packet.getMessageType();
				byte[] payload = packet.getPayload();
				long timestamp = packet.getTimestamp();
				long messageId = packet.getMessageId();
				// The packet is recycled only after every field deliverMessage needs has been
				// copied out.
				packet.recycle();

				deliverMessage(user, room, messageType, payload,
						timestamp, messageId);
			}
		}
		else if ((response instanceof UserMessagePacket)) {
			UserMessagePacket packet = (UserMessagePacket) response;
			if (packet.getReturnCode() == 0) {
				// The receiver of a one-to-one message is always the logged-in account's own user
				// id.
				UserRecipient to = new UserRecipient(account.getUserId());
				UserRecipient from = new UserRecipient(packet.getSenderName());

				MessageType messageType = packet.getMessageType();
				byte[] payload = packet.getPayload();
				long timestamp = packet.getTimestamp();
				long messageId = packet.getMessageId();
				packet.recycle();

				deliverMessage(from, to, messageType, payload, timestamp,
						messageId);
			}
		}
		else if ((response instanceof RoomPagePacket)) {
			// The room and page come from the request's tag map; this branch checks no return
			// code.
			HashMap map = (HashMap) response.getTag();
			RoomRecipient room = (RoomRecipient) map.get("room");
			int page = ((Integer) map.get("page")).intValue();
			taskRunner.post(
					new RoomPageTask(this, room, page));
		}
		else if ((response instanceof RoomMembersPacket)) {
			RoomMembersPacket packet = (RoomMembersPacket) response;

			// 304 stays when returnCode is nonzero. The member list is still converted and posted
			// together with that error code.
			int errorCode = 304;
			if (packet.getReturnCode() == 0) {
				errorCode = mapErrorCode(packet.getResultCode());
			}

			HashMap map = (HashMap) packet.getRequest().getTag();
			RoomRecipient room = (RoomRecipient) map.get("room");
			int page = ((Integer) map.get("page")).intValue();

			ArrayList users = new ArrayList();
			for (String userId : packet.getMembers()) {
				UserRecipient user = new UserRecipient(userId);
				users.add(user);
			}

			taskRunner.post(
					new RoomMembersTask(this, room, page, users,
							errorCode));
		}
		else if ((response instanceof NoticePacket)) {
			NoticePacket packet = (NoticePacket) response;

			// Only entries of type ENT_NOTICE are posted; other entry types are dropped.
			if (packet.getEntryType() == EntryType.ENT_NOTICE) {
				taskRunner.post(
						new NoticeTask(this, packet));
			}
		}
	}

	private static int[] getTypeMap() {
		// Builds the table on first use and caches it. Concurrent first calls may each build a
		// table, but all tables hold the same contents and the last assignment wins.
		int[] table = typeMap;
		if (table != null) {
			return table;
		}
		// Slots left unassigned stay 0, which deliverMessage treats like its default branch.
		table = new int[MessageType.values().length];
		try {
			// Catching NoSuchFieldError lets the table still be built if a constant is absent from
			// the MessageType loaded at run time; that slot then stays 0.
			table[MessageType.EMT_MIX_PICEX.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_MIX_RICH_TEXT.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_MIX_TEXT.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_MIX_VOICEFILE_EX.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_MULTI_MEDIA.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_NOTIFY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_PIC.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_PICEX.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_RESURL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_RICH_TEXT.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_TEXT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_VOICEFILE.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.EMT_VOICEFILE_EX.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			table[MessageType.UNKOWN.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		typeMap = table;
		return table;
	}
}
