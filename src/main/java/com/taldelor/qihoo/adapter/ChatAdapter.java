package com.taldelor.qihoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldelor.qihoo.DrawableLoader;
import com.taldelor.qihoo.layout.Chat;
import com.taldelor.qihoo.layout.ChatLayout;
import com.taldelor.qihoo.manager.ChatSession;
import com.taldelor.qihoo.model.ChatMessage;

import java.util.List;

/** The chat's rows, a ChatLayout each; it hears from the session what arrives for its chat. */
public class ChatAdapter extends BaseAdapter {
    
    private Context context;
    
    private List messages;
    
    private DrawableLoader drawableLoader;
    
    private ChatSession session;
    
    private Chat chat;
    
    public ChatAdapter(Context context, List messages, DrawableLoader drawableLoader, ChatSession session, Chat chat) {
        this.context = context;
        this.messages = messages;
        this.drawableLoader = drawableLoader;
        this.session = session;
        this.chat = chat;
        // Building an adapter registers it with the session right away.
        session.register(this);
    }
    
    public Chat getChat() {
        return chat;
    }
    
    public List getMessages() {
        return messages;
    }
    
    @Override
    public int getCount() {
        return messages.size();
    }
    
    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when messages are inserted.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a ChatLayout; anything else means a new row.
        ChatLayout row = convertView instanceof ChatLayout ? (ChatLayout) convertView
                : new ChatLayout(context, drawableLoader, chat, session);
        // The list is raw, so an element that is not a ChatMessage throws here.
        ChatMessage message = (ChatMessage) messages.get(position);
        row.setMessage(message);
        // The first row passes 0 as the previous message's time.
        row.bindTime(message.getTime(), position == 0 ? 0 : ((ChatMessage) messages.get(position - 1)).getTime());
        return row;
    }
}
