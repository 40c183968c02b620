package com.taldelor.qihoo.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.taldelor.qihoo.model.ChatMessage;

/** A rich text message's content, as HTML. */
public class MediaView extends TextView {
    
    public MediaView(Context context) {
        super(context);
    }
    
    public void bind(ChatMessage message) {
        // The text is parsed as HTML; a plain text message shows its text, others an empty string.
        setText(Html.fromHtml(message.getText()));
    }
}
