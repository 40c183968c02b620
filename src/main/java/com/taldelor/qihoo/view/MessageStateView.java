package com.taldelor.qihoo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The mark beside a message that failed. */
public class MessageStateView extends ImageView {
    
    /**
     * The mark comes from the caller; this view only shows it.
     */
    public MessageStateView(Context context, Drawable mark) {
        super(context);
        setImageDrawable(mark);
    }
}
