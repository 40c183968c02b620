package com.taldelor.qihoo.layout;

import android.widget.AbsListView;

import java.util.List;

/** Scrolling the list by touch puts the keyboard away. */
class ScrollListener implements AbsListView.OnScrollListener {
    
    private Chat chat;
    
    /**
     * Only the chat is kept; the list argument is not stored.
     */
    ScrollListener(Chat chat, List messages) {
        this.chat = chat;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a drag by the user hides the keyboard; scrolls made in code do not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            chat.hideKeyboard();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
