package com.taldelor.api.utils;

import android.content.res.Resources;

public class DensityUtil {
    
    public static int dipToPx(int dip) {
        // Adding 0.5 rounds: 25 dip at density 1.5 is 37.5, which gives 38.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
