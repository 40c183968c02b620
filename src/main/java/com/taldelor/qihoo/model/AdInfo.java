package com.taldelor.qihoo.model;

/** An ad shown over the message list: its image's URL. */
public class AdInfo {
    
    private String imageUrl;
    
    /**
     * Holds only the image URL; it has no setter.
     */
    public AdInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }
}
