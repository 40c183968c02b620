package com.taldelor.qihoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;

/** The chat's images, read by file name from the assets. */
public class DrawableLoader {
    
    /** The image, or null when the assets hold none under that name. */
    public Drawable load(Context context, String name) {
        try {
            // Assets are looked up by exact file name.
            InputStream in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null for data it can't decode, and that returns null as well.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            // A missing asset, or any other failure, returns null and does not throw.
            return null;
        }
    }
    
    /** A drawable showing the first image while pressed and the second otherwise. */
    public Drawable load(Context context, String pressed, String normal) {
        StateListDrawable states = new StateListDrawable();
        // Pressed comes first: the first matching state wins, and the empty set below matches
        // every state.
        states.addState(new int[] { android.R.attr.state_pressed }, load(context, pressed));
        states.addState(new int[0], load(context, normal));
        return states;
    }
}
