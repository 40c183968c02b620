package com.taldelor.qihoo.manager;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.common.Listener;
import com.taldelor.api.common.SendOptions;
import com.taldelor.api.core.RequestSender;
import com.taldelor.api.dispatch.Account;
import com.taldelor.api.dispatch.ChatCallback;
import com.taldelor.api.dispatch.MessageDispatcher;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.net.Packet;
import com.taldelor.qihoo.EventBus;
import com.taldelor.qihoo.adapter.ChatAdapter;
import com.taldelor.qihoo.layout.ChatRoomLayout;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The chat views' link to the chat SDK: a MessageDispatcher logged in as the account, whose
 * callbacks run on the main thread. What the views send goes through it; what arrives reaches the
 * chats whose adapters registered, and send results mark their rows.
 */
public class ChatSession implements ChatCallback, Listener {
    
    private MessageDispatcher dispatcher;
    
    private String account;
    
    /** The account that reports of users are sent to (setting "report_account"). */
    private String reportAccount;
    
    private List<ChatAdapter> adapters = new ArrayList<ChatAdapter>();
    
    /**
     * The report account is read once here from the "report_account" option.
     */
    public ChatSession(Account account, Bytes provider, SendOptions options, RequestSender requestSender) {
        this.account = account.getUserId();
        reportAccount = options.get("report_account");
        // One list holding only this session fills all four queue arguments, and the session is
        // also the callback.
        ArrayList queue = new ArrayList();
        queue.add(this);
        dispatcher = new MessageDispatcher(provider, account, options, new Hashtable(), queue, queue, queue, queue,
                requestSender, this, false);
    }
    
    public void login() {
        dispatcher.login(account);
    }
    
    public void disconnect() {
        dispatcher.disconnect();
    }
    
    /** Joins the room, so that its messages arrive. */
    public void join(RoomRecipient room) {
        dispatcher.send(Packet.joinRoom(room));
    }
    
    public String getAccount() {
        return account;
    }
    
    /**
     * Own messages start as LOADING until a send result marks them; everyone else's show as
     * SUCCESS.
     */
    public ChatMessage toChatMessage(Message2 message) {
        boolean own = account.equals(message.getSender().getName());
        return new ChatMessage(message, account, own ? MessageStatus.LOADING : MessageStatus.SUCCESS);
    }
    
    public void send(Message2 message) {
        dispatcher.send(Packet.forMessage(message));
    }
    
    /** Reports the message's sender to the report account. */
    public void report(ChatMessage message) {
        // Goes as a text from this account to the report account: a fixed prefix, the sender and
        // the message id, space-separated.
        TextMessage msg = new TextMessage("", Bytes.now(), new UserRecipient(reportAccount), new UserRecipient(account));
        msg.setText("举报 " + message.getSender() + " " + message.getMessage().getMessageId());
        send(msg);
    }
    
    /** The adapter's chat hears what arrives from now on, in place of its earlier adapter. */
    public void register(ChatAdapter adapter) {
        // Walks backwards so removing does not skip entries; every adapter of the same chat, by
        // identity, is dropped.
        for (int i = adapters.size() - 1; i >= 0; i--) {
            if (adapters.get(i).getChat() == adapter.getChat()) {
                adapters.remove(i);
            }
        }
        adapters.add(adapter);
    }
    
    @Override
    public void post(Runnable task) {
        EventBus.getInstance().post(task);
    }
    
    @Override
    public void onMessage(Message2 message) {
        // Each registered chat gets its own ChatMessage; with no adapter registered the message is
        // dropped.
        for (ChatAdapter adapter : adapters) {
            ChatRoomLayout.receive(adapter.getChat(), toChatMessage(message));
        }
    }
    
    @Override
    public void onSendResult(Message2 message, int code) {
        // Only code 0 counts as success; any other code marks the row FAILED.
        mark(message, code == 0 ? MessageStatus.SUCCESS : MessageStatus.FAILED);
    }
    
    @Override
    public void onMessageNotSent(Message2 message) {
        mark(message, MessageStatus.FAILED);
    }
    
    /**
     * Rows match by identity with the sent object, so only the message given to send is marked;
     * each matching adapter redraws.
     */
    private void mark(Message2 message, MessageStatus status) {
        for (ChatAdapter adapter : adapters) {
            for (Object row : adapter.getMessages()) {
                if (((ChatMessage) row).getMessage() == message) {
                    ((ChatMessage) row).setStatus(status);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
