package com.taldelor.qihoo.manager;

import com.taldelor.qihoo.model.MessageInfo;

import java.util.HashMap;
import java.util.Map;

/** The users met in the chat, by id; every instance sees the same users. */
public class MessageCache {
    
    /**
     * Static, so all instances share one map; every access locks it.
     */
    private static final Map<String, MessageInfo> users = new HashMap<String, MessageInfo>();
    
    public void add(MessageInfo info) {
        synchronized (users) {
            // A later info for the same id replaces the earlier one.
            users.put(info.getUserId(), info);
        }
    }
    
    /** The cached user, or null: users are known only as they are met. */
    public MessageInfo find(String userId, boolean fetch, ChatSession session) {
        // An id never added gives null.
        synchronized (users) {
            return users.get(userId);
        }
    }
}
