package com.taldelor.qihoo.layout;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's send key sends. */
class EditorActionListener implements TextView.OnEditorActionListener {
    
    private Chat chat;
    
    EditorActionListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, which leaves them unhandled for the system.
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        chat.sendMessage();
        // true marks the send action as handled.
        return true;
    }
}
