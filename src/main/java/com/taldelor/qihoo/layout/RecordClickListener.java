package com.taldelor.qihoo.layout;

import android.view.View;

/** The record button: voice input. */
class RecordClickListener implements View.OnClickListener {
    
    private Chat chat;
    
    RecordClickListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public void onClick(View v) {
        // The keyboard is put away before the voice input shows.
        chat.hideKeyboard();
        chat.showVoiceInput();
    }
}
