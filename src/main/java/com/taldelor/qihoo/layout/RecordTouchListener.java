package com.taldelor.qihoo.layout;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.StorageUtil;
import com.taldelor.qihoo.model.ChatMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/** Hold to talk: records with the level meter shown while held; letting go sends the voice. */
class RecordTouchListener implements View.OnTouchListener {
    
    private Chat chat;
    
    private MediaRecorder recorder;
    
    private File file;
    
    private long started;
    
    RecordTouchListener(Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only a down with no recorder running starts one, so at most one recorder is held and a
        // second down while recording is ignored.
        if (action == MotionEvent.ACTION_DOWN && recorder == null) {
            // The name carries the current time in milliseconds, so each recording gets its own
            // file in the voice directory.
            file = new File(StorageUtil.getVoiceDir(), "rec_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            try {
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // then prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(file.getPath());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                Logger.log("RecordTouchListener", "record: " + e);
                // On any failure the recorder is released and cleared, so the next down can try
                // again; nothing is sent.
                recorder.release();
                recorder = null;
                return true;
            }
            // Taken only after start succeeded; uptime does not jump when the wall clock is
            // changed.
            started = SystemClock.uptimeMillis();
            chat.addMeter().setSource(recorder);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recorder != null) {
            chat.removeMeter();
            try {
                // stop can throw, for instance when almost nothing was recorded; it is logged and
                // release and send still run.
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.log("RecordTouchListener", "stop: " + e);
            }
            recorder.release();
            recorder = null;
            // Milliseconds held, e.g. released 2.5 s after start gives 2500.
            send(SystemClock.uptimeMillis() - started);
        }
        // Returning true keeps the rest of the gesture, including the up, coming to this listener.
        return true;
    }
    
    /**
     * Sends from this account to the chat's target; a missing or unreadable file leaves whatever
     * bytes were read, possibly none.
     */
    private void send(long duration) {
        VoiceMessage msg = new VoiceMessage("", Bytes.now(), chat.target, new UserRecipient(chat.session.getAccount()));
        msg.setDuration(duration);
        msg.setVoiceData(new ByteArrayOutputStream());
        if (file.isFile()) {
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    msg.getVoiceData().write(buf, 0, n);
                }
                in.close();
            } catch (Exception e) {
                Logger.log("RecordTouchListener", "read: " + e);
            }
        }
        // The row wraps this same message object, so the send result can find and mark it.
        ChatMessage row = chat.session.toChatMessage(msg);
        // The local path lets the row play the recording without fetching it.
        row.setLocalPath(file.getPath());
        chat.messages.add(row);
        chat.scrollToLatest();
        chat.session.send(msg);
    }
}
