/*
 * Fetches a batch of offline messages for one conversation and turns the JSON reply into chat
 * message objects handed to the callback. configure must run before sending: it stores the chat
 * type and account that parseResponse later uses to build each message's recipient, and it queues
 * the query parameters. parseResponse reads the whole stream and decodes each entry's content with
 * ByteCodec. It then builds a text, picture, voice or rich-text message according to the entry's
 * type. Finally it reports the list, or a mapped error code, through notifyResult; onError also
 * reports an empty list.
 */
package com.taldelor.api.net.request;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.common.Listener;
import com.taldelor.api.common.SendOptions;
import com.taldelor.api.model.ChatType;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.PicMessage;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RichTextMessage;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.utils.ByteCodec;
import com.taldelor.api.utils.TextUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMsgListRequest extends BaseRequest{
	
	/**
	 * Read back in parseResponse to choose the recipient type; when null, neither Type nor
	 * SessionID is added to the query.
	 */
	private ChatType chatType;
	/**
	 * Becomes the recipient of every parsed message when the chat type is TALDELOR_USER.
	 */
	private String account;
	
	public OfflineMsgListRequest(){
		super("GetOfflineMsgList");
	}
	
	/**
	 * A failed request still reaches the callback, with an empty list and 304, the same code used
	 * when parsing throws.
	 */
	@Override
	public final void onError(int error) {
		super.onError(error);
		notifyResult(new ArrayList<Message2>(), 304);
	}
	
	/**
	 * Parameters are appended to the list, so calling this twice on one request sends LimitCount
	 * and the others twice.
	 */
	public final void configure(Bytes aKey, ChatType aChatType, Object aSID, int aCount, SendOptions aOpt, Listener aConn, String aVerify, String aAccount) {
		this.chatType = aChatType;
		this.account = aAccount;
		this.addParam("LimitCount", aCount);
		if (this.chatType != null) {
			if(aSID != null)
				this.addParam("SessionID", aSID.toString());
			
			// Type is 2 for groups, 1 for rooms and 0 for users; any other non-null chat type
			// sends SessionID without a Type.
			if(this.chatType == ChatType.TALDELOR_GROUP)
				this.addParam("Type", 2);
			else if(this.chatType == ChatType.TALDELOR_ROOM)
				this.addParam("Type", 1);
			else if(this.chatType == ChatType.TALDELOR_USER)	{
				this.addParam("Type", 0);
			}	
		}
	}

	/**
	 * The callback must have been set with setCallback beforehand, or onResult is invoked on null
	 * and throws NullPointerException. Locking on this request keeps two results from reaching the
	 * listener at the same time.
	 */
	public void notifyResult(ArrayList<Message2> aMessage, int aError){
		synchronized (this) {
			this.getCallback().onResult(aMessage, aError);
		}
	}
	
	
	@Override
	public final boolean parseResponse(InputStream respStream, long expectSize){
		try {
			// The whole body is buffered before decoding, because the JSON object is built from
			// the complete text.
			BufferedInputStream in = new BufferedInputStream(respStream);
			byte[] ch = new byte[1024];
			int readCnt = 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((readCnt = in.read(ch)) != -1) {
				out.write(ch, 0, readCnt);
			}
			byte[] byteArray = out.toByteArray();
			byte[] dByteData = decodeResponse(byteArray);
			String jsoned = TextUtil.bytesToString(dByteData);
			JSONObject json = new JSONObject(jsoned);
			// Only 200 carries a message list; other statuses are mapped below to the codes the
			// callback sees, with 9999 for any status not listed.
			int status = json.getInt("status");
			if (status == 200) {
				JSONArray msgList = json.getJSONArray("msgList");
				ArrayList<Message2> messageList = new ArrayList<Message2>();
				// An entry that fails to decode is skipped with continue, so the rest of the batch
				// is kept. The mixed-text and mixed-voice cases have no try of their own, so an
				// error there reaches the outer catch and the whole batch is reported as 304.
				for (int i = 0; i < msgList.length(); ++i) {					
					JSONObject msgObj = (JSONObject)msgList.get(i);
					String b64msgContent = msgObj.getString("msgContent");
					byte[] msgContent = ByteCodec.decode(b64msgContent);
					long sendDate = msgObj.getLong("sendDate");
					long msgId = msgObj.getLong("msgID");
					MessageType type;
					Message2 message = null;
					String localID;
					try{
						// msgType is used as an index into MessageType.values(), so the server's
						// numbering must follow the enum's declaration order. An index out of
						// range throws, and the entry is skipped.
						type = MessageType.values()[msgObj.getInt("msgType")];
					}
					catch(Exception ex){//这里不解析时，不影响其他消息的解析
						continue;
					}
					String sessionId = msgObj.getString("sessionID");
					// USER uses the configured account and ROOM parses sessionID as a long room
					// id. Any other chat type leaves the recipient null.
					Recipient recipient = null;
					if (this.chatType == ChatType.TALDELOR_USER) {
						recipient = new UserRecipient(this.account);
					} else  if(this.chatType == ChatType.TALDELOR_ROOM){
						recipient = new RoomRecipient(Long.valueOf(sessionId));
					}
					UserRecipient sender = new UserRecipient(msgObj.getString("sendAccount")); 
					
					
					switch (type) {
					case EMT_TEXT:
						try {
							message = new TextMessage(UUID.randomUUID().toString(), sendDate, recipient, sender);
							((TextMessage)message).setText(TextUtil.bytesToString(msgContent));
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					case EMT_PICEX:
						try {
							message = new PicMessage(UUID.randomUUID().toString(), sendDate, recipient, sender);
							// Layout: one unsigned length byte n, then n bytes of name, then two
							// length bytes, then the picture. With n = 3, the name is bytes 1 to
							// 3, the length sits at bytes 4 and 5, and the picture starts at byte
							// 6.
							int index = 0;
							int nameLength = msgContent[index] & 0xff;
							String nameLabel = TextUtil.bytesToString(msgContent, index + 1, nameLength);
							byte[] lengthContent = new byte[2];
							lengthContent[0] = msgContent[1 + nameLength];
							lengthContent[1] = msgContent[1 + nameLength + 1];
							int picContentLength = Bytes.toUnsignedShort(lengthContent[0], lengthContent[1]);
							ByteArrayOutputStream picOut = new ByteArrayOutputStream();
							picOut.write(msgContent, index + nameLength+1+2, picContentLength);
							byte[] picContent = picOut.toByteArray();
							((PicMessage)message).setImageData(picContent);
							((PicMessage)message).setIdCode(nameLabel);
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					// Both voice types share one layout: two bytes of duration, multiplied by 20,
					// then the file name filling the rest. A stored value of 50 gives a duration
					// of 1000.
					case EMT_VOICEFILE:
					case EMT_VOICEFILE_EX:
						try {
							message = new VoiceMessage(UUID.randomUUID().toString(), sendDate, recipient,sender);
							((VoiceMessage)message).setDuration(Bytes.toUnsignedShort(msgContent[0], msgContent[1]) * 20); //timeLength 
							
							((VoiceMessage)message).setIdCode(TextUtil.bytesToString(msgContent, 2, msgContent.length - 2));//fileName
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					case EMT_RICH_TEXT:
						try {
							message = new RichTextMessage(UUID.randomUUID().toString(), sendDate, recipient, sender);
							((RichTextMessage)message).setContent(msgContent);
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					case EMT_MIX_TEXT:
						// Little-endian layout: a short body length, the body text, then a short
						// length and the extra data. Content of 05 00, five text bytes, 02 00 and
						// two more bytes is 11 bytes in all.
						ByteBuffer textBuffer = ByteBuffer.wrap(msgContent, 0, msgContent.length);
						textBuffer.order(ByteOrder.LITTLE_ENDIAN);
						short body_len = textBuffer.getShort();
						byte[] body_byte = new byte[body_len];
						textBuffer.get(body_byte, 0, body_len);
						short rawData_len = textBuffer.getShort();
						byte[] rawData_byte = new byte[rawData_len];
						textBuffer.get(rawData_byte, 0, rawData_len);
						message = new TextMessage(UUID.randomUUID().toString(), sendDate, recipient, sender);
						((TextMessage)message).setText(TextUtil.bytesToString(body_byte));
						((TextMessage)message).setExtraData(rawData_byte);
						break;
					case EMT_MIX_PICEX :
						try {
							message = new PicMessage(UUID.randomUUID().toString(), sendDate, recipient, sender);
							ByteBuffer picBuffer = ByteBuffer.wrap(msgContent, 0, msgContent.length);
							picBuffer.order(ByteOrder.LITTLE_ENDIAN);
							// The leading short is read only to move past it. After it come a
							// one-byte description length and the description, a short image-data
							// length with the image bytes, and a short extra-data length with its
							// bytes.
							picBuffer.getShort();
							int describeLen = picBuffer.get();
							byte[] describeValue = new byte[describeLen];
							picBuffer.get(describeValue, 0, describeLen);
							int imageInfoLen = picBuffer.getShort();
							byte[] imageInfoValue = new byte[imageInfoLen];
							picBuffer.get(imageInfoValue, 0, imageInfoLen);
							
							int rawDataLen = picBuffer.getShort();
							byte[] rawDataValue = new byte[rawDataLen];
							picBuffer.get(rawDataValue, 0, rawDataLen);
							
							((PicMessage)message).setImageData(imageInfoValue);
							((PicMessage)message).setIdCode(TextUtil.bytesToString(describeValue));
							((PicMessage)message).setExtraData(rawDataValue);				
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					case EMT_MIX_VOICEFILE_EX:
						message = new VoiceMessage(UUID.randomUUID().toString(), sendDate, recipient, sender);
						
						ByteBuffer voiceBuffer = ByteBuffer.wrap(msgContent, 0, msgContent.length);
						voiceBuffer.order(ByteOrder.LITTLE_ENDIAN);
						// The first short counts the two-byte play time that follows it, hence the
						// minus 2. A value of 10 means the play time plus 8 bytes of file name.
						short body_voice_len = voiceBuffer.getShort();
						short playtime = voiceBuffer.getShort();
						byte[] body_voice_byte = new byte[body_voice_len-2];
						voiceBuffer.get(body_voice_byte, 0, body_voice_len-2);
						short rawData_voice_len = voiceBuffer.getShort();
						byte[] rawData_voice_byte = new byte[rawData_voice_len];
						voiceBuffer.get(rawData_voice_byte, 0, rawData_voice_len);
						((VoiceMessage)message).setDuration(playtime*20);
						((VoiceMessage)message).setIdCode(TextUtil.bytesToString(body_voice_byte));
						((VoiceMessage)message).setExtraData(rawData_voice_byte);
						break;
					case EMT_MIX_RICH_TEXT:	
						try {
							message = new RichTextMessage(UUID.randomUUID().toString(), sendDate, recipient,sender);
							ByteBuffer RichTextBuffer = ByteBuffer.wrap(msgContent, 0, msgContent.length);
							RichTextBuffer.order(ByteOrder.LITTLE_ENDIAN);
							// Uses the same length-prefixed body and extra-data layout as the
							// mixed-text case and reuses its length variables.
							body_len = RichTextBuffer.getShort();
							byte[] body_rich_text_byte = new byte[body_len];
							RichTextBuffer.get(body_rich_text_byte, 0, body_len);
							
							rawData_len = RichTextBuffer.getShort();
							byte[] rawData_rich_text_byte = new byte[rawData_len];
							RichTextBuffer.get(rawData_rich_text_byte, 0, rawData_len);
							((RichTextMessage)message).setContent(body_rich_text_byte);
							((RichTextMessage)message).setExtraData(rawData_rich_text_byte);
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
						break;
					// Types with no case here are left out of the list.
					default:
						continue;
					}//end switch
					// The server id replaces the random UUID given at construction and is prefixed
					// with n, so msgID 42 becomes n42.
					localID = "n"+msgId;
					message.setMessageId(localID);	
					messageList.add(message);
				}
				notifyResult(messageList, 0);
			}else if (status==310){
				notifyResult(new ArrayList<Message2>(), 700);
			} else if (status==300){
				notifyResult(new ArrayList<Message2>(), 301);
			} else if (status==500){
				notifyResult(new ArrayList<Message2>(), 800);
			} else if (status==402){
				notifyResult(new ArrayList<Message2>(), 421);
			} else if (status==403){
				notifyResult(new ArrayList<Message2>(), 420);
			} else if (status==401){
				notifyResult(new ArrayList<Message2>(), 306);
			} else if (status==404){
				notifyResult(new ArrayList<Message2>(), 501);
			}else{
				notifyResult(new ArrayList<Message2>(), 9999);
			}
		}
		catch (Exception e) {
			// Any read error, JSON error or decoding error not caught per entry ends the whole
			// parse with an empty list and 304.
			e.printStackTrace();
			notifyResult(new ArrayList<Message2>(), 304);
		}finally{
			// The response stream is closed here whether parsing succeeded or not.
			try {
				if(respStream != null)respStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// true is returned on every path, including failures already reported to the callback.
		return true;
	}

}
