package com.taldelor.qihoo.layout;

import android.view.View;

import com.taldelor.api.utils.RemoteImageView;
import com.taldelor.qihoo.EventBus;

import java.io.File;

/** A tap on a voice row: fetches the voice into its file if needed, then plays or stops it. */
class VoiceClickListener implements View.OnClickListener {
    
    private ChatLayout row;
    
    private String url;
    
    private String file;
    
    VoiceClickListener(ChatLayout row, String url, String file) {
        this.row = row;
        this.url = url;
        this.file = file;
    }
    
    @Override
    public void onClick(View v) {
        // Toggles at once when there is nothing to fetch: no path, the file exists, no URL, or the
        // URL is the path itself.
        if (file == null || new File(file).isFile() || url == null || url.equals(file)) {
            row.toggleVoice(file);
            return;
        }
        // The fetch runs off the main thread; toggleVoice is posted back through the EventBus,
        // with null when the fetch failed.
        new Thread() {
            public void run() {
                final boolean fetched = RemoteImageView.fetch(url, file);
                EventBus.getInstance().post(new Runnable() {
                    public void run() {
                        row.toggleVoice(fetched ? file : null);
                    }
                });
            }
        }.start();
    }
}
