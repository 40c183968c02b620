package com.taldelor.qihoo.model;

import com.taldelor.api.model.Message2;
import com.taldelor.api.model.RichTextMessage;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.utils.TextUtil;

/** A message as a row shows it, read from the SDK's message. */
public class ChatMessage {
    
    private Message2 message;
    
    private String owner;
    
    private MessageStatus status;
    
    private String localPath;
    
    /**
     * Message and owner are fixed; only the status changes, through setStatus.
     */
    public ChatMessage(Message2 message, String owner, MessageStatus status) {
        this.message = message;
        this.owner = owner;
        this.status = status;
    }
    
    public Message2 getMessage() {
        return message;
    }
    
    public String getSender() {
        return message.getSender().getName();
    }
    
    /** The account that shows the message. */
    public String getOwner() {
        return owner;
    }
    
    /**
     * Anything that is not text, voice or rich text is shown as a picture.
     */
    public MessageType getType() {
        if (message instanceof TextMessage) {
            return MessageType.EMT_MIX_TEXT;
        }
        if (message instanceof VoiceMessage) {
            return MessageType.EMT_MIX_VOICEFILE_EX;
        }
        return message instanceof RichTextMessage ? MessageType.EMT_MIX_RICH_TEXT : MessageType.EMT_MIX_PICEX;
    }
    
    public byte[] getExtra() {
        return message.getExtraData();
    }
    
    /** 0: the message came live through the session. */
    public int getSourceType() {
        return 0;
    }
    
    public MessageStatus getStatus() {
        return status;
    }
    
    public void setStatus(MessageStatus status) {
        this.status = status;
    }
    
    public String getText() {
        // Rich text content is bytes turned into a string; messages that are neither rich nor
        // plain text give an empty string.
        if (message instanceof RichTextMessage) {
            return TextUtil.bytesToString(((RichTextMessage) message).getContent());
        }
        return message instanceof TextMessage ? ((TextMessage) message).getText() : "";
    }
    
    /** Seconds. */
    public long getTime() {
        // The timestamp is in milliseconds; integer division drops the rest, e.g. 1500 gives 1.
        return message.getTimestamp() / 1000;
    }
    
    /** Milliseconds of voice. */
    public long getDuration() {
        // Zero for any message that is not voice.
        return message instanceof VoiceMessage ? ((VoiceMessage) message).getDuration() : 0;
    }
    
    /** Where the voice is served, or null while it has not been uploaded. */
    public String getUrl() {
        return message instanceof VoiceMessage ? ((VoiceMessage) message).getIdCode() : null;
    }
    
    public String getLocalPath() {
        return localPath;
    }
    
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
