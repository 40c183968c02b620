/*
 * Shows one chat row: a time header, the sender's avatar and name, and one of three bubbles for
 * text, voice or rich media, each text and voice bubble with a hidden failure mark beside it. Only
 * the four-argument constructor stores the context and calls initViews, which builds every child
 * view. setMessage then resolves the sender's name, avatar and level, picks the bubble for the
 * message type, and syncs the voice animation with the shared VoicePlayer. A voice bubble's click
 * listener is given this row, and toggleVoice starts or stops playback. resetVoiceState and
 * isClickDisabled are empty or false here, so subclasses can change reset and click behaviour.
 */
package com.taldelor.qihoo.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.net.http.NameValuePair;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.Logger;
import com.taldelor.api.utils.RemoteImageView;
import com.taldelor.api.utils.StorageUtil;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.qihoo.ChatHost;
import com.taldelor.qihoo.DrawableLoader;
import com.taldelor.qihoo.manager.ChatSession;
import com.taldelor.qihoo.manager.MessageCache;
import com.taldelor.qihoo.manager.VoicePlayer;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageInfo;
import com.taldelor.qihoo.model.MessageStatus;
import com.taldelor.qihoo.smiley.SmileyText;
import com.taldelor.qihoo.smiley.ViewUtils;
import com.taldelor.qihoo.view.MediaView;
import com.taldelor.qihoo.view.MessageStateView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ChatLayout extends RelativeLayout implements ChatHost {
    
    protected Context context;
    
    protected DrawableLoader drawableLoader;
    
    protected ChatMessage message;
    
    protected Chat chat;
    
    protected TextView timeView;
    
    protected TextView contentView;
    
    protected RemoteImageView avatarView;
    
    protected TextView nameView;
    
    ChatSession session;
    
    protected TextView durationView;
    
    protected TextView extraView;
    
    protected MessageStateView sendStatusView;
    
    protected MessageStateView voiceStatusView;
    
    protected MediaView mediaView;
    
    private MessageCache userCache = new MessageCache();
    
    /**
     * Returns the left compound drawable, which initViews sets to the three-frame voice animation
     * on durationView.
     */
    protected AnimationDrawable getVoiceAnimation(TextView durationText) {
        return (AnimationDrawable) durationText.getCompoundDrawables()[0];
    }
    
    /**
     * Creation order matters: bubble needs the avatar and name ids for its rules, and mark needs
     * each bubble's id.
     */
    protected void initViews() {
        timeView = new TextView(context);
        timeView.setId(ViewUtils.generateId());
        timeView.setTextColor(0xff888888);
        timeView.setTextSize(11);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        addView(timeView, lp);
        
        avatarView = new RemoteImageView(context, drawableLoader.load(context, "avatar_default.png"));
        avatarView.setId(ViewUtils.generateId());
        lp = new LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
        lp.addRule(BELOW, timeView.getId());
        // The avatar is a BUTTON_SIZE square below the time header, with ITEM_MARGIN on its left,
        // top and right.
        lp.leftMargin = lp.topMargin = lp.rightMargin = ITEM_MARGIN;
        addView(avatarView, lp);
        
        nameView = new TextView(context);
        nameView.setId(ViewUtils.generateId());
        nameView.setTextSize(12);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, avatarView.getId());
        lp.addRule(ALIGN_TOP, avatarView.getId());
        addView(nameView, lp);
        
        // text, voice and rich text share the bubble's place below the name
        contentView = bubble(new TextView(context), 0xffdceefb);
        durationView = bubble(new TextView(context), 0xffd6f5d6);
        mediaView = bubble(new MediaView(context), 0xfffff3d6);
        // Three frames of 300 ms each give a 900 ms cycle that repeats until stop is called.
        AnimationDrawable voice = new AnimationDrawable();
        for (int i = 1; i <= 3; i++) {
            voice.addFrame(drawableLoader.load(context, "voice_" + i + ".png"), 300);
        }
        durationView.setCompoundDrawablesWithIntrinsicBounds(voice, null, null, null);
        durationView.setCompoundDrawablePadding(DensityUtil.dipToPx(5));
        
        sendStatusView = mark(contentView);
        voiceStatusView = mark(durationView);
    }
    
    /**
     * The generic type lets contentView, durationView and mediaView keep their own types from one
     * helper. Each bubble gets a coloured background, padding of ITEM_MARGIN horizontally and half
     * that vertically, and a place right of the avatar and below the name.
     */
    private <T extends TextView> T bubble(T view, int color) {
        view.setId(ViewUtils.generateId());
        view.setBackgroundColor(color);
        view.setTextColor(0xff222222);
        view.setPadding(ITEM_MARGIN, ITEM_MARGIN / 2, ITEM_MARGIN, ITEM_MARGIN / 2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, avatarView.getId());
        lp.addRule(BELOW, nameView.getId());
        addView(view, lp);
        return view;
    }
    
    /**
     * The mark is a square two ITEM_MARGINs wide, placed right of its bubble and aligned to its
     * bottom edge. It starts GONE, and setMessage shows it only for messages whose status is
     * neither LOADING nor SUCCESS.
     */
    private MessageStateView mark(View bubble) {
        MessageStateView mark = new MessageStateView(context, drawableLoader.load(context, "msg_state_failed.png"));
        LayoutParams lp = new LayoutParams(ITEM_MARGIN * 2, ITEM_MARGIN * 2);
        lp.addRule(RIGHT_OF, bubble.getId());
        lp.addRule(ALIGN_BOTTOM, bubble.getId());
        lp.leftMargin = ITEM_MARGIN / 2;
        addView(mark, lp);
        mark.setVisibility(GONE);
        return mark;
    }
    
    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ChatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ChatLayout(Context context, DrawableLoader drawableLoader, Chat chat, ChatSession session) {
        super(context);
        this.context = context;
        this.drawableLoader = drawableLoader;
        this.chat = chat;
        this.session = session;
        setPadding(0, 0, 0, DensityUtil.dipToPx(5));
        initViews();
    }
    
    // Stops the voice currently playing, or starts playing the given one
    void toggleVoice(String path) {
        // The player's current entry is keyed by path, so a click on the voice already playing
        // stops it, while any other click first stops whatever is playing.
        NameValuePair playing = VoicePlayer.getInstance().getCurrent();
        if (playing != null && playing.getName().equals(path)) {
            VoicePlayer.getInstance().stop();
            VoicePlayer.getInstance().reset();
            getVoiceAnimation(durationView).stop();
            resetVoiceState();
        } else {
            VoicePlayer.getInstance().stop();
            VoicePlayer.getInstance().reset();
            AnimationDrawable frameAnimation = getVoiceAnimation(durationView);
            // A null path plays nothing: the player is stopped and reset, and the animation stops.
            if (path == null) {
                frameAnimation.stop();
                resetVoiceState();
            } else {
                frameAnimation.start();
                // The animation starts before playback, and the path is passed as both name and
                // value, which is what setMessage and the check above compare against.
                VoicePlayer.getInstance().play(path, path);
            }
        }
    }
    
    public void bindTime(long millis, long lastMillis) {
        // The arguments are in seconds, since they are multiplied by 1000 before formatting, so
        // the header appears only when the gap to the previous message exceeds 300 seconds. For
        // example, 1,000,400 after 1,000,000 shows the header, while a gap of exactly 300 hides
        // it.
        if (millis - lastMillis > 300) {
            long time = millis * 1000;
            // Both "now" and the message time are formatted as dates only, in the default time
            // zone, so the day difference below ignores the time of day.
            SimpleDateFormat sFmt = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date(System.currentTimeMillis());
            Date timeDate = new Date(time);
            String sNow = sFmt.format(now);
            String sTimeDate = sFmt.format(timeDate);
            
            String sTime = null;
            // Whole days between the two dates, each read back as its local midnight (rounded, as a
            // day beside a daylight-saving change is 23 or 25 hours); later dates fall to the full format.
            switch ((int) Math.round((sFmt.parse(sNow, new ParsePosition(0)).getTime()
                    - sFmt.parse(sTimeDate, new ParsePosition(0)).getTime()) / (double) DateUtils.DAY_IN_MILLIS)) {
                case 0:
                    sTime = "今天 " + Bytes.formatTime(time);
                    break;
                case 1:
                    sTime = "昨天 " + Bytes.formatTime(time);
                    break;
                case 2:
                    sTime = "前天 " + Bytes.formatTime(time);
                    break;
                default:
                    sTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
                    break;
            }
            timeView.setText(sTime);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }
    }
    
    protected void resetVoiceState() {
        
    }
    
    protected boolean isClickDisabled() {
        return false;
    }
    
    /**
     * The name, avatar and level come from one of three sources. For a sourceType 0 message found
     * in the cache, the cached nickname is used, falling back to the user id. Otherwise, a JSON
     * extra with code 1 supplies nickname, level and avatar. In every other case, the sender id is
     * shown with an empty avatar.
     */
    public void setMessage(ChatMessage message) {
        this.message = message;
        // Stays -1 unless the extra's JSON supplies a level; only level 0 turns the name red.
        int level = -1;
        String nickname = "";
        String avatar = "";
        MessageInfo info = userCache.find(message.getSender(), false, session);
        
        if (message.getSourceType() == 0 && info != null) {
            nickname = info.getNickname();
            if (TextUtil.isEmpty(nickname)) {
                nickname = info.getUserId();
            }
            nameView.setText(nickname);
            
            avatar = info.getAvatar();
            avatarView.setUrl(avatar);
            // Avatars are cached locally under the avatar directory, in a file named by Bytes.hash
            // of the URL.
            avatarView.setLocalPath(StorageUtil.getAvatarDir() + "/" + Bytes.hash(avatar));
            avatarView.load();
            
        } else {
            try {
                if (message.getExtra() == null) {
                    nickname = message.getSender();
                    nameView.setText(nickname);
                    avatarView.setUrl("");
                    avatarView.setLocalPath("");
                    avatarView.load();
                } else {
                    JSONObject json = new JSONObject(TextUtil.bytesToString(message.getExtra()));
                    if (json.getInt("code") == 1) {
                        nickname = json.getString("nickname");
                        if (TextUtil.isEmpty(nickname)) {
                            // An empty JSON nickname shows the sender id, but the nickname
                            // variable stays empty and is passed that way to the avatar click
                            // listener.
                            nameView.setText(message.getSender());
                        } else {
                            nameView.setText(nickname);
                        }
                        
                        if (json.has("level")) {
                            level = json.getInt("level");
                        }
                        
                        avatar = json.getString("avatar");
                        avatarView.setUrl(avatar);
                        avatarView.setLocalPath(StorageUtil.getAvatarDir() + "/" + Bytes.hash(avatar));
                        avatarView.load();
                    } else {
                        nickname = message.getSender();
                        nameView.setText(nickname);
                        avatarView.setUrl("");
                        avatarView.setLocalPath("");
                        avatarView.load();
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                nickname = message.getSender();
                nameView.setText(nickname);
                avatar = "";
                avatarView.setUrl("");
                avatarView.setLocalPath("");
                avatarView.load();
            }
        }
        
        if (level == 0) {
            nameView.setTextColor(0xffff0000);
        } else {
            nameView.setTextColor(THEME_COLOR);
        }
        
        if (message.getType() == MessageType.EMT_MIX_TEXT) {
            durationView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            
            if (mediaView != null) {
                mediaView.setVisibility(GONE);
            }
            
            if (voiceStatusView != null) {
                voiceStatusView.setVisibility(GONE);
            }
            
            if (sendStatusView != null) {
                if (message.getStatus() == MessageStatus.LOADING || message.getStatus() == MessageStatus.SUCCESS) {
                    sendStatusView.setVisibility(GONE);
                } else {
                    sendStatusView.setVisibility(VISIBLE);
                }
            }
            
            contentView.setText(SmileyText.insertSmileys(context, message.getText()));
            
        } else if (message.getType() == MessageType.EMT_MIX_VOICEFILE_EX) {
            durationView.setVisibility(View.VISIBLE);
            
            contentView.setVisibility(View.GONE);
            
            if (sendStatusView != null) {
                sendStatusView.setVisibility(GONE);
            }
            if (voiceStatusView != null) {
                if (message.getStatus() == MessageStatus.LOADING || message.getStatus() == MessageStatus.SUCCESS) {
                    voiceStatusView.setVisibility(GONE);
                } else {
                    voiceStatusView.setVisibility(VISIBLE);
                }
            }
            
            if (mediaView != null) {
                mediaView.setVisibility(GONE);
            }
            
            // The duration in milliseconds is rounded up to whole seconds, and the bubble grows
            // from 50 dp by len/60 of the chat width minus four ITEM_MARGINs. For example, 12,300
            // ms gives 13; with a 720 px chat and a 10 px margin, the extra width is 13/60 × 680 ≈
            // 147 px. Before the chat has been laid out, its width is 0 and only the 50 dp
            // remains.
            int len = (int) Math.ceil(message.getDuration() / 1000.0f);
            durationView.setText(len + "'");
            durationView.setWidth((int) (DensityUtil.dipToPx(50) + ((float) len / 60.0f)
                    * ((float) chat.getWidth() - (ITEM_MARGIN << 2))));
            
            String url = message.getUrl();
            String path = null;
            String tmpPath = message.getLocalPath();
            // Without a URL, the local recording path serves as both the play key and the source.
            // With a URL, the play key is a file named by its hash in the voice directory.
            if (url == null) {
                path = tmpPath;
                url = path;
            } else {
                path = StorageUtil.getVoiceDir() + "/" + Bytes.hash(url);
            }
            
            NameValuePair playing = VoicePlayer.getInstance().getCurrent();
            if (playing != null) {
                Logger.log("", "path " + path + ", current " + playing.getName() + "  " + playing.getValue());
                
            } else {
                Logger.log("", "path " + path);
            }
            
            AnimationDrawable frameAnimation = getVoiceAnimation(durationView);
            // The animation is started or stopped according to whether the singleton player is
            // currently on this row's path, so a rebound row shows playback only for its own
            // voice.
            if (playing == null || !playing.getName().equals(path)) {
                frameAnimation.stop();
                resetVoiceState();
            } else {
                frameAnimation.start();
            }
            
            durationView.setOnClickListener(new VoiceClickListener(this, url, path));
        } else if (mediaView != null && message.getType() == MessageType.EMT_MIX_RICH_TEXT) {
            durationView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            mediaView.setVisibility(VISIBLE);
            mediaView.bind(message);
        }
        
        // Subclasses can return true from isClickDisabled to clear the avatar listener; otherwise
        // it is given the resolved name, avatar and level.
        if (isClickDisabled()) {
            avatarView.setOnClickListener(null);
        } else {
            avatarView.setOnClickListener(new ItemClickListener(this, message, nickname, avatar, level));
        }
    }
}
