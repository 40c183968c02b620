package com.taldelor.qihoo.layout;

import android.content.Context;
import android.view.View;

/** A shade laid over the chat. */
public class OverlayView extends View {
    
    public OverlayView(Chat chat, Context context) {
        super(context);
        // Black at alpha 0x66, that is 102 of 255, about 40% opaque.
        setBackgroundColor(0x66000000);
    }
}
