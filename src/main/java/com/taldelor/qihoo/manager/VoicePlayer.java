package com.taldelor.qihoo.manager;

import android.media.MediaPlayer;

import com.taldelor.api.net.http.NameValuePair;
import com.taldelor.api.utils.Logger;
import com.taldelor.qihoo.adapter.ChatAdapter;

/** Plays one voice file at a time; the adapters it knows redraw their rows when it ends. */
public class VoicePlayer implements MediaPlayer.OnCompletionListener {
    
    /**
     * Created on first use; getInstance is synchronized so only one is ever made.
     */
    private static VoicePlayer instance;
    
    private ChatAdapter adapter;
    
    private MediaPlayer player;
    
    private NameValuePair current;
    
    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }
    
    /**
     * Only the last adapter registered is notified.
     */
    public void register(ChatAdapter adapter) {
        this.adapter = adapter;
    }
    
    /** What plays: key and file path, or null. */
    public NameValuePair getCurrent() {
        return current;
    }
    
    /**
     * current is set only after start succeeds; on failure onCompletion releases the player and
     * redraws the rows.
     */
    public void play(String key, String path) {
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(path);
            player.prepare();
            player.start();
            current = new NameValuePair(key, path);
        } catch (Exception e) {
            Logger.log("VoicePlayer", "play " + path + ": " + e);
            onCompletion(player);
        }
    }
    
    /**
     * Keeps the player and current; reset is what releases them.
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
    
    public void reset() {
        if (player != null) {
            player.release();
            player = null;
        }
        current = null;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Released before the redraw, so rows see current as null.
        reset();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
