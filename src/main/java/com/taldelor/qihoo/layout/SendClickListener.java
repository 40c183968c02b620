package com.taldelor.qihoo.layout;

import android.view.View;

/**
 * The send button hands the composed input to the chat.
 */
class SendClickListener implements View.OnClickListener {
    
    private Chat chat;
    
    SendClickListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public void onClick(View v) {
        chat.sendMessage();
    }
}
