package com.taldelor.qihoo.layout;

import android.view.MotionEvent;
import android.view.View;

/** Touching the list puts the keyboard away. */
class ListTouchListener implements View.OnTouchListener {
    
    private Chat chat;
    
    ListTouchListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only on DOWN, so once per gesture; returning false lets the list still scroll and click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            chat.hideKeyboard();
        }
        return false;
    }
}
