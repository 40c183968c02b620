package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.AdapterView;

import com.taldelor.qihoo.model.ChatMessage;

/** A long press on a row offers to report its sender. */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    
    private Chat chat;
    
    ItemLongClickListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item must be a ChatMessage. Returning true consumes the long press, so no click
        // follows.
        chat.showReportDialog((ChatMessage) parent.getItemAtPosition(position));
        return true;
    }
}
