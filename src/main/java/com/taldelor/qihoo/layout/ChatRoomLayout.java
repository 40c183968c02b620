package com.taldelor.qihoo.layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A chat room: its chat views, the badge counting new messages, and its members. */
public class ChatRoomLayout extends LinearLayout {
    
    private List<Chat> chatViews = new ArrayList<Chat>();
    
    private MemberList memberList = new MemberList();
    
    private TextView badge;
    
    private int unread;
    
    public ChatRoomLayout(Context context) {
        super(context);
        badge = new TextView(context);
        badge.setTextColor(0xffffffff);
        badge.setBackgroundColor(0xffd9534f);
        badge.setVisibility(GONE);
        addView(badge);
    }
    
    public List<Chat> getChatViews() {
        return chatViews;
    }
    
    public void updateBadge(int count) {
        // The count adds to the running total, and negative counts lower it. The badge hides at
        // zero or below.
        unread += count;
        badge.setText(String.valueOf(unread));
        badge.setVisibility(unread > 0 ? VISIBLE : GONE);
    }
    
    public TextView getBadge() {
        return badge;
    }
    
    /**
     * Shows a message that arrived in the chat, if it belongs to the chat's target: its room, or
     * in a private chat its sender. The sender's nickname, avatar and level come from the extra
     * JSON (code 1); without them the nickname is the sender and the level -1. Pictures, which the
     * rows do not draw, are passed over.
     */
    public static void receive(Chat chat, ChatMessage message) {
        // Pictures are dropped before any target check.
        if (message.getType() == MessageType.EMT_MIX_PICEX) {
            return;
        }
        Recipient to = message.getMessage().getReceiver();
        // A room message shows only in a chat whose target is the same room, such as room 7 in
        // room 7. Any other message shows only in a private chat with its sender.
        if (to instanceof RoomRecipient ? !(chat.target instanceof RoomRecipient)
                || ((RoomRecipient) chat.target).getRoomId() != ((RoomRecipient) to).getRoomId()
                : !(chat.target instanceof UserRecipient)
                || !((UserRecipient) chat.target).getName().equals(message.getSender())) {
            return;
        }
        // Defaults hold when the extra is missing: the sender as nickname, no avatar and level -1.
        String nickname = message.getSender(), avatar = "";
        int level = -1;
        try {
            // A null extra reads as "" and fails to parse, which keeps the defaults.
            JSONObject json = new JSONObject(TextUtil.bytesToString(message.getExtra()));
            // A missing code throws, and any code but 1 keeps the defaults.
            if (json.getInt("code") == 1) {
                nickname = json.optString("nickname", nickname);
                avatar = json.optString("avatar");
                level = json.optInt("level", -1);
            }
        } catch (Exception e) {
            // no extra, or not the JSON with the sender's details
        }
        // The message is added to the chat's list first, then shown, then scrolled to.
        chat.messages.add(message);
        chat.addIncomingMessage(message.getSender(), nickname, avatar, level);
        chat.scrollToLatest();
    }
    
    public MemberList getMemberList() {
        return memberList;
    }
    
    /**
     * Chat members, matched by user id.
     */
    public static class MemberList extends ArrayList<MessageInfo> {
        
        /** Adds the member, or with replace puts it in the place of the one with its id. */
        public void add(MessageInfo info, boolean replace) {
            // Without replace the loop never runs, so the member is appended even if its id is
            // already there.
            for (int i = 0; replace && i < size(); i++) {
                if (get(i).getUserId().equals(info.getUserId())) {
                    set(i, info);
                    return;
                }
            }
            // The one-argument ArrayList.add, not a recursive call.
            add(info);
        }
    }
}
