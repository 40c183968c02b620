package com.taldelor.qihoo.layout;

import android.view.View;

/** The keyboard button: back to text input. */
class KeyboardClickListener implements View.OnClickListener {
    
    private Chat chat;
    
    KeyboardClickListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public void onClick(View v) {
        chat.showTextInput();
        // Focus is requested after switching, once the field is shown again.
        chat.getInputField().requestFocus();
    }
}
