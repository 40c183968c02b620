package com.taldelor.qihoo.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.api.utils.DensityUtil;

/** Shows the level of the recorder it is given as a column of bars, read ten times a second. */
public class UVMeter extends LinearLayout implements Runnable {
    
    private static final int BARS = 7;
    
    private MediaRecorder source;
    
    public UVMeter(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xcc333333);
        setPadding(DensityUtil.dipToPx(12), DensityUtil.dipToPx(12), DensityUtil.dipToPx(12), DensityUtil.dipToPx(12));
        for (int i = 0; i < BARS; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(0xff5fd35f);
            // Bar i is 16 + 8 * (7 - i) dp wide: the top bar is 72 dp, the bottom one 24 dp.
            LayoutParams lp = new LayoutParams(DensityUtil.dipToPx(16 + 8 * (BARS - i)), DensityUtil.dipToPx(6));
            lp.topMargin = DensityUtil.dipToPx(3);
            addView(bar, lp);
        }
        TextView hint = new TextView(context);
        hint.setText("松开发送");
        hint.setTextColor(0xffffffff);
        addView(hint);
        // Level 0 hides every bar until the first reading.
        show(0);
    }
    
    public void setSource(MediaRecorder source) {
        this.source = source;
        // Removing first keeps repeated calls from running two polling loops; a null source stops
        // polling.
        removeCallbacks(this);
        if (source != null) {
            post(this);
        }
    }
    
    private void show(int level) {
        for (int i = 0; i < BARS; i++) {
            // Bars light from the bottom: level 1 shows only the last bar, level 7 all of them.
            getChildAt(i).setVisibility(BARS - i <= level ? VISIBLE : INVISIBLE);
        }
    }
    
    @Override
    public void run() {
        if (source != null) {
            // the amplitude runs to 32767
            show(1 + source.getMaxAmplitude() * BARS / 32768);
            // Polls again every 100 ms until the source is null.
            postDelayed(this, 100);
        }
    }
}
