package com.taldelor.qihoo.layout;

/** Scrolls the list to its latest row. */
class ScrollRunnable implements Runnable {
    
    private Chat chat;
    
    ScrollRunnable(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public void run() {
        // Selecting the last index brings the newest row into view.
        chat.messageList.setSelection(chat.messageList.getCount() - 1);
    }
}
