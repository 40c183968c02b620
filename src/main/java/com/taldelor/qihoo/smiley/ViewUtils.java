package com.taldelor.qihoo.smiley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

public class ViewUtils {
    
    public static void setBackground(Context context, View view, Drawable drawable) {
        // View.setBackground exists from API 16.
        view.setBackground(drawable);
    }
    
    public static int generateId() {
        // View.generateViewId exists from API 17.
        return View.generateViewId();
    }
    
    public static void setCursorColor(EditText field, int color) {
        // getTextCursorDrawable exists only from API 29; below that the cursor keeps its color.
        Drawable cursor = Build.VERSION.SDK_INT >= 29 ? field.getTextCursorDrawable() : null;
        if (cursor != null) {
            // mutate keeps the tint off drawables shared with other fields.
            cursor.mutate().setTint(color);
            field.setTextCursorDrawable(cursor);
        }
    }
}
