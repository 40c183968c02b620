package com.taldelor.qihoo.model;

/** A chat user as shown: id, nickname and avatar URL. */
public class MessageInfo {
    
    private String userId;
    
    private String nickname;
    
    private String avatar;
    
    /**
     * A plain holder; fields stay null until set, and MessageCache keys it by userId.
     */
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public String getAvatar() {
        return avatar;
    }
    
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
