package com.taldelor.qihoo;

import com.taldelor.api.utils.DensityUtil;

/** What the chat's views share: colours and sizes. */
public interface ChatHost {
    
    int THEME_COLOR = 0xff1e6fd9;
    
    int INPUT_TEXT_COLOR = 0xff222222;
    
    /**
     * Computed once, when the interface is first loaded, from the system density.
     */
    int BUTTON_SIZE = DensityUtil.dipToPx(40);
    
    int ITEM_MARGIN = DensityUtil.dipToPx(8);
}
