package com.taldelor.qihoo.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.RemoteImageView;
import com.taldelor.api.utils.StorageUtil;
import com.taldelor.api.common.Bytes;
import com.taldelor.qihoo.model.AdInfo;

/** Shows the ad over the message list, in place of any earlier one; a tap takes it away. */
class AdsCallback implements Runnable, View.OnClickListener {
    
    private Chat chat;
    
    private AdInfo adInfo;
    
    AdsCallback(Chat chat, AdInfo adInfo) {
        this.chat = chat;
        this.adInfo = adInfo;
    }
    
    @Override
    public void run() {
        // Any earlier overlay goes first, so only one ad shows.
        chat.removeOverlay();
        RemoteImageView ad = new RemoteImageView(chat.getContext(), chat.drawableLoader.load(chat.getContext(), "ad_default.png"));
        ad.setUrl(adInfo.getImageUrl());
        // The cache file lives in the avatar folder and is named from the URL's hash.
        ad.setLocalPath(StorageUtil.getAvatarDir() + "/ad_" + Bytes.hash(adInfo.getImageUrl()));
        ad.load();
        ad.setOnClickListener(this);
        // Kept as the overlay so that removeOverlay can take it out later.
        chat.overlay = ad;
        // Index 0 puts it above the message list, 60 dip high.
        chat.contentLayout.addView(ad, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dipToPx(60)));
    }
    
    @Override
    public void onClick(View v) {
        chat.removeOverlay();
    }
}
