package com.taldelor.qihoo.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.taldelor.qihoo.smiley.SmileyText;

/** The face button offers the smileys; the one chosen goes into the field, as [sN], at the cursor. */
class FaceClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    
    /**
     * The number of smileys offered, [s1] through [s8].
     */
    static final int SMILEYS = 8;
    
    private Chat chat;
    
    FaceClickListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public void onClick(View v) {
        CharSequence[] items = new CharSequence[SMILEYS];
        for (int i = 0; i < SMILEYS; i++) {
            // The dialog draws them at 32 by 32; the one inserted uses the default size.
            items[i] = SmileyText.insertSmileys(chat.getContext(), "[s" + (i + 1) + "]", 32, 32);
        }
        new AlertDialog.Builder(chat.getContext()).setItems(items, this).show();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText field = chat.getInputField();
        // With no cursor the selection is -1, so clamping makes the insert go at the start.
        int start = Math.max(field.getSelectionStart(), 0);
        int end = Math.max(field.getSelectionEnd(), 0);
        // min and max because a selection can run backwards. Choosing item 2 inserts "[s3]" over
        // the selection.
        field.getEditableText().replace(Math.min(start, end), Math.max(start, end),
                SmileyText.insertSmileys(chat.getContext(), "[s" + (which + 1) + "]"));
    }
}
