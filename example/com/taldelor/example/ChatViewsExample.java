package com.taldelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.common.SendOptions;
import com.taldelor.api.core.RequestSender;
import com.taldelor.api.dispatch.Account;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.qihoo.layout.Chat;
import com.taldelor.qihoo.layout.ChatLayout;
import com.taldelor.qihoo.layout.ChatRoomLayout;
import com.taldelor.qihoo.layout.Title;
import com.taldelor.qihoo.manager.ChatSession;
import com.taldelor.qihoo.manager.VoicePlayer;
import com.taldelor.qihoo.model.AdInfo;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageStatus;
import com.taldelor.service.ChatService;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The chat views' example: a Chat hosted in an Activity under Robolectric, logged in through the
 * chat SDK to the chat service's replacement; it runs the views' jobs on input it makes and
 * prints what the screens show. Run: mvn -q test -Dtest=ChatViewsExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ChatViewsExample.Recorder.class)
public class ChatViewsExample {
    
    /** Robolectric has no microphone: its recorder leaves a few bytes of sound in the file. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            try {
                Files.write(Paths.get(getOutputPath()), new byte[] { 1, 2, 3 });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
    
    static final RoomRecipient ROOM = new RoomRecipient(7);
    
    /** The input bar's controls, in the order Chat adds them. */
    static final int REC = 0, KEY = 1, HOLD = 2, SEND = 3, FACE = 4, FIELD = 5;
    
    static final String[] NAMES = { "record", "keyboard", "hold-to-talk", "send", "face", "text field" };
    
    ChatService service;
    
    Map<Chat, ChatSession> sessions = new HashMap<Chat, ChatSession>();
    
    @Test
    public void run() throws Exception {
        service = new ChatService(0, 0).start();
        // Robolectric plays no sound: every voice file is taken for 2.1 s of it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2100, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoomLayout room = new ChatRoomLayout(activity);
        Chat alice = open(activity, "alice", room, ROOM), bob = open(null, "bob", null, ROOM);
        ViewGroup bar = (ViewGroup) body(alice).getChildAt(0);
        EditText field = alice.getInputField();
        
        say("1. Input modes (the input bar shows)");
        say("at first: " + bar(bar));
        bar.getChildAt(REC).performClick();
        say("after the record button: " + bar(bar));
        bar.getChildAt(KEY).performClick();
        say("after the keyboard button: " + bar(bar));
        
        say("2. Send text");
        field.setText("hello room [s1]");
        bar.getChildAt(SEND).performClick();
        field.setText("   ");
        bar.getChildAt(SEND).performClick();
        say("blank text: not sent, the field still holds \"" + field.getText() + "\"");
        field.setText(new String(new char[250]).replace('\0', 'x'));
        say("250 characters typed, the field holds " + field.getText().length());
        field.setText("sent by the keyboard's send key");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> rows(bob) == 2 && rows(alice) == 2);
        screen("alice", alice, room);
        screen("bob", bob, null);
        
        say("3. Receive: bob with nickname and level, a level-0 sender, a voice clip, then a private message");
        String bobby = "{\"code\":1,\"nickname\":\"Bobby\",\"level\":3,\"avatar\":\"\"}";
        sessions.get(bob).send(text("bob", ROOM, "hi alice [s2][s5]", bobby));
        Chat gm = open(null, "gm", null, ROOM);
        sessions.get(gm).send(text("gm", ROOM, "server restarts at 5", "{\"code\":1,\"nickname\":\"GM\",\"level\":0,\"avatar\":\"\"}"));
        await(() -> rows(alice) == 4);
        VoiceMessage voice = new VoiceMessage("", Bytes.now(), ROOM, new UserRecipient("bob"));
        voice.setExtraData(TextUtil.encode(bobby));
        voice.setDuration(2100);
        voice.setVoiceData(new ByteArrayOutputStream());
        voice.getVoiceData().write(new byte[] { 1, 2, 3 });
        sessions.get(bob).send(voice);
        await(() -> rows(alice) == 5);
        alice.setTarget(new UserRecipient("bob"));
        sessions.get(bob).send(text("bob", new UserRecipient("alice"), "psst, private", null));
        await(() -> rows(alice) == 6);
        screen("alice", alice, room);
        alice.setTarget(ROOM);
        
        say("4. Voice: alice holds hold-to-talk for 1.5 s, bob taps the clip twice");
        bar.getChildAt(REC).performClick();
        View hold = bar.getChildAt(HOLD);
        int clips = rows(bob);
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        say("held: the level meter shows: " + meterShown(alice));
        SystemClock.sleep(1500);
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        say("let go: the level meter shows: " + meterShown(alice));
        bar.getChildAt(KEY).performClick();
        await(() -> rows(bob) == clips + 1);
        screen("bob", bob, null);
        View clip = row(bob, clips).getChildAt(4);
        clip.performClick();
        await(() -> VoicePlayer.getInstance().getCurrent() != null);
        say("first tap, playing: " + VoicePlayer.getInstance().getCurrent().getValue());
        clip.performClick();
        say("second tap, playing: " + VoicePlayer.getInstance().getCurrent());
        
        say("5. Report: alice long-presses her own row, the GM's and bob's");
        Chat admin = open(null, "admin", null, new UserRecipient("alice"));
        admin.getInputField().setText("on duty");
        ((ViewGroup) body(admin).getChildAt(0)).getChildAt(SEND).performClick();
        await(() -> ((ChatMessage) list(admin).getAdapter().getItem(0)).getStatus() == MessageStatus.SUCCESS);
        for (int i : new int[] { 0, 3, 2 }) {
            ShadowAlertDialog.reset();
            ListView list = list(alice);
            list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            say("row " + (i + 1) + ": " + (dialog == null ? "no dialog" : "asks " + shadowOf(dialog).getTitle() + ", 确定"));
            if (dialog != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        await(() -> rows(admin) == 2);
        screen("admin", admin, null);
        
        say("6. Smileys: the face button, then the third smiley");
        field.setText("look ");
        field.setSelection(5);
        bar.getChildAt(FACE).performClick();
        AlertDialog faces = ShadowAlertDialog.getLatestAlertDialog();
        say("offered: " + shadowOf(faces).getItems().length + " smileys");
        shadowOf(faces).clickOnItem(2);
        say("the field: \"" + field.getText() + "\", images in it: "
                + field.getText().getSpans(0, field.length(), ImageSpan.class).length);
        
        say("7. Ads");
        ViewGroup content = (ViewGroup) alice.getChildAt(0);
        alice.setAds(new AdInfo(service.getHttpUrl() + "ad.png"));
        idle();
        say("shown: over the list " + content.getChildAt(0).getClass().getSimpleName());
        content.getChildAt(0).performClick();
        say("tapped: over the list " + content.getChildAt(0).getClass().getSimpleName());
        for (ChatSession session : sessions.values()) {
            session.disconnect();
        }
        service.stop();
    }
    
    Chat open(Activity activity, String account, ChatRoomLayout room, Recipient target) {
        SendOptions options = new SendOptions();
        options.put("taldelor_version", "1");
        options.put("report_account", "admin");
        ChatSession session = new ChatSession(new Account(account, service.getAddress()), new Bytes("example", "views"),
                options, new RequestSender(service.getHttpUrl()));
        session.login();
        if (target instanceof RoomRecipient) {
            session.join((RoomRecipient) target);
        }
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        Chat chat = new Chat(activity, session, room == null ? new ChatRoomLayout(activity) : room, new Title(activity));
        activity.setContentView(chat);
        chat.setMsgList(new ArrayList());
        chat.setTarget(target);
        sessions.put(chat, session);
        return chat;
    }
    
    static TextMessage text(String from, Recipient to, String text, String extra) {
        TextMessage msg = new TextMessage("", Bytes.now(), to, new UserRecipient(from));
        msg.setText(text);
        if (extra != null) {
            msg.setExtraData(TextUtil.encode(extra));
        }
        return msg;
    }
    
    static void say(String line) {
        System.out.println(line);
    }
    
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new IllegalStateException("the screen did not change as expected");
        }
    }
    
    /** The chat's body: the input bar, the list, and the level meter while recording. */
    static ViewGroup body(Chat chat) {
        ViewGroup content = (ViewGroup) chat.getChildAt(0);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }
    
    static boolean meterShown(Chat chat) {
        return body(chat).getChildCount() == 3;
    }
    
    static ListView list(Chat chat) {
        return (ListView) body(chat).getChildAt(1);
    }
    
    static int rows(Chat chat) {
        return list(chat).getAdapter().getCount();
    }
    
    static ChatLayout row(Chat chat, int i) {
        return (ChatLayout) list(chat).getAdapter().getView(i, null, list(chat));
    }
    
    static String bar(ViewGroup bar) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                View v = bar.getChildAt(i);
                shown.append("[").append(NAMES[i]).append(v instanceof TextView && i != FIELD ? " " + ((TextView) v).getText() : "")
                        .append("] ");
            }
        }
        return shown.toString();
    }
    
    /** Each row: its time stamp, name (red for level 0), text or voice length, and a mark if it failed. */
    static void screen(String who, Chat chat, ChatRoomLayout room) {
        say("  " + who + "'s screen:");
        for (int i = 0; i < rows(chat); i++) {
            ChatLayout row = row(chat, i);
            StringBuilder line = new StringBuilder("    ");
            for (int j = 0; j < row.getChildCount(); j++) {
                View v = row.getChildAt(j);
                if (v.getVisibility() != View.VISIBLE || j == 1) {
                    continue;
                }
                if (v instanceof TextView) {
                    TextView text = (TextView) v;
                    Spanned shown = new SpannedString(text.getText());
                    line.append(text.getCurrentTextColor() == 0xffff0000 ? "(red) " : "").append(shown)
                            .append(shown.getSpans(0, shown.length(), ImageSpan.class).length > 0 ? " (smileys as images)" : "")
                            .append(" | ");
                } else {
                    line.append("(failed mark)");
                }
            }
            say(line.toString());
        }
        if (room != null) {
            say("  badge: " + room.getBadge().getText() + ", members: " + room.getMemberList().size());
        }
    }
}
