package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

/** Touching the field brings the latest row into view above the keyboard. */
class InputTouchListener implements View.OnTouchListener {
    
    private Chat chat;
    
    InputTouchListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            chat.scrollToLatest();
        }
        // false leaves the touch to the field as usual.
        return false;
    }
}
