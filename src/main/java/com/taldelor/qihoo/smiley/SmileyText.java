/*
 * Turns smiley codes in text into inline 20 dp images by default, using a shared static loader for
 * the bundled smiley images.
 */
package com.taldelor.qihoo.smiley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.qihoo.DrawableLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyText {
    
    private static DrawableLoader drawables = new DrawableLoader();
    
    /**
     * Matches one or more '[', an 's', optional digits and one or more ']'. For example, "hi[s12]"
     * captures "12", and "[[s3]]" is replaced by its image as a whole.
     */
    private static Pattern smileyPattern = Pattern.compile("\\[+[s](\\d*)\\]+");
    
    public static CharSequence insertSmileys(Context context, CharSequence string) {
        return insertSmileys(context, string, 20, 20);
    }
    
    public static CharSequence insertSmileys(Context context, CharSequence string, int width, int height) {
        SpannableStringBuilder spans = new SpannableStringBuilder(string);
        Matcher m = smileyPattern.matcher(string);
        
        while (m.find()) {
            Drawable d = drawables.load(context, "taldelor_smiley_" + m.group(1) + ".png");
            // When no drawable comes back for a code, its text stays as typed.
            if (d != null) {
                d.setBounds(0, 0, DensityUtil.dipToPx(width), DensityUtil.dipToPx(height));
                spans.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        return spans;
    }
}
