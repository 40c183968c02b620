package com.taldelor.qihoo.layout;

import android.content.DialogInterface;

import com.taldelor.qihoo.model.ChatMessage;

/** 确定 in the report dialog: the session reports the message's sender. */
class ReportClickListener implements DialogInterface.OnClickListener {
    
    private Chat chat;
    
    private ChatMessage message;
    
    ReportClickListener(Chat chat, ChatMessage message) {
        this.chat = chat;
        this.message = message;
    }
    
    /**
     * The button pressed is not checked; any button routed here sends the report.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        chat.session.report(message);
    }
}
