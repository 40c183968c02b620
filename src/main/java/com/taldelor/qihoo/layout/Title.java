package com.taldelor.qihoo.layout;

import android.content.Context;
import android.widget.TextView;

/** The chat's title bar. */
public class Title extends TextView {
    
    /**
     * Adds nothing to TextView; it gives the title bar its own type.
     */
    public Title(Context context) {
        super(context);
    }
}
