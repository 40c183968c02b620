package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.Toast;

import com.taldelor.qihoo.model.ChatMessage;

/** A tap on a sender's avatar shows who it is. */
class ItemClickListener implements View.OnClickListener {
    
    private ChatLayout row;
    
    private String nickname;
    
    private int level;
    
    ItemClickListener(ChatLayout row, ChatMessage message, String nickname, String avatar, int level) {
        this.row = row;
        this.nickname = nickname;
        this.level = level;
    }
    
    @Override
    public void onClick(View v) {
        // A negative level means unknown, so only the nickname shows; otherwise it reads like
        // "nick Lv.3".
        Toast.makeText(row.getContext(), level < 0 ? nickname : nickname + " Lv." + level, Toast.LENGTH_SHORT).show();
    }
}
