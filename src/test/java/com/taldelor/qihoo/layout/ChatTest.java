package com.taldelor.qihoo.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.common.SendOptions;
import com.taldelor.api.core.RequestSender;
import com.taldelor.api.dispatch.Account;
import com.taldelor.api.model.Message2;
import com.taldelor.api.model.PicMessage;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.RoomRecipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.model.VoiceMessage;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.example.ChatViewsExample;
import com.taldelor.qihoo.manager.ChatSession;
import com.taldelor.qihoo.manager.VoicePlayer;
import com.taldelor.qihoo.model.AdInfo;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageStatus;
import com.taldelor.service.ChatService;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ChatViewsExample.Recorder.class)
public class ChatTest {
    
    static final RoomRecipient ROOM = new RoomRecipient(7);
    
    ChatService service;
    
    List<ChatSession> sessions = new ArrayList<ChatSession>();
    
    Chat alice, bob;
    
    @Before
    public void setUp() throws Exception {
        service = new ChatService(0, 0).start();
        // ShadowMediaPlayer needs media info for each source it is given: every source here lasts
        // 2100 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2100, 0));
        alice = open("alice", ROOM);
        bob = open("bob", ROOM);
        // a send acked after the join tells that the account is in the room
        say(alice, "hello");
        say(bob, "hey");
    }
    
    @After
    public void tearDown() throws Exception {
        for (ChatSession session : sessions) {
            session.disconnect();
        }
        service.stop();
    }
    
    Chat open(String account, Recipient target) {
        SendOptions options = new SendOptions();
        options.put("taldelor_version", "1");
        // Reports go to the account named here, which the report test opens as "admin".
        options.put("report_account", "admin");
        ChatSession session = new ChatSession(new Account(account, service.getAddress()), new Bytes("key", "test"),
                options, new RequestSender(service.getHttpUrl()));
        sessions.add(session);
        session.login();
        if (target instanceof RoomRecipient) {
            // The service relays a room message only from a member, so room targets must join
            // first.
            session.join((RoomRecipient) target);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Chat chat = new Chat(activity, session, new ChatRoomLayout(activity), new Title(activity));
        activity.setContentView(chat);
        chat.setMsgList(new ArrayList());
        chat.setTarget(target);
        return chat;
    }
    
    void say(Chat chat, String text) throws Exception {
        // Sending through the button runs the same path as a user does.
        chat.inputField.setText(text);
        chat.sendText.performClick();
        ChatMessage sent = last(chat);
        // SUCCESS comes only after the service acks the send.
        await(() -> sent.getStatus() == MessageStatus.SUCCESS);
    }
    
    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 300 times, 20 ms apart (about 6 s), idling the main looper each round so
        // posted callbacks run. A condition still false after that fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
    
    static ChatMessage last(Chat chat) {
        // Fails on an empty list.
        return (ChatMessage) chat.messages.get(chat.messages.size() - 1);
    }
    
    static ChatLayout row(Chat chat, int position) {
        // A null convert view builds a fresh row rather than a recycled one.
        return (ChatLayout) chat.adapter.getView(position, null, chat.messageList);
    }
    
    /** A message from the chat's session to the target, as a caller of the SDK builds it. */
    static <T extends Message2> T message(T message, String extra) {
        // A null extra leaves the extra data unset. With extra data, the service relays the MIX
        // form of the type.
        if (extra != null) {
            message.setExtraData(TextUtil.encode(extra));
        }
        return message;
    }
    
    static TextMessage text(Chat from, Recipient to, String text, String extra) {
        TextMessage msg = new TextMessage("", Bytes.now(), to, new UserRecipient(from.session.getAccount()));
        msg.setText(text);
        return message(msg, extra);
    }
    
    @Test
    public void recordAndKeyboardButtonsSwitchInputModes() {
        alice.recordButton.performClick();
        assertEquals(View.VISIBLE, alice.holdToTalkText.getVisibility());
        assertEquals(View.GONE, alice.inputField.getVisibility());
        alice.keyboardButton.performClick();
        assertEquals(View.VISIBLE, alice.inputField.getVisibility());
        assertEquals(View.GONE, alice.holdToTalkText.getVisibility());
    }
    
    @Test
    public void sendKeySendsTextToTheRoom() throws Exception {
        alice.inputField.setText("hi bob");
        alice.inputField.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The row shows at once, before the service has acked the send.
        assertEquals("", alice.inputField.getText().toString());
        assertEquals("hi bob", row(alice, alice.messages.size() - 1).contentView.getText().toString());
        await(() -> "hi bob".equals(last(bob).getText()));
        assertEquals("alice", row(bob, bob.messages.size() - 1).nameView.getText().toString());
    }
    
    @Test
    public void blankTextIsIgnoredAndTextIsCappedAt200() {
        int rows = alice.messages.size();
        alice.inputField.setText("   ");
        alice.sendText.performClick();
        // Blank text adds no row and leaves the field as typed.
        assertEquals(rows, alice.messages.size());
        assertEquals("   ", alice.inputField.getText().toString());
        // 250 'x' characters: the field must keep only the first 200.
        alice.inputField.setText(new String(new char[250]).replace('\0', 'x'));
        assertEquals(200, alice.inputField.getText().length());
    }
    
    @Test
    public void arrivalsShowAsRowsAndJoinTheRoom() throws Exception {
        // With this extra data, the nickname is shown in place of the account.
        String extra = "{\"code\":1,\"nickname\":\"Bobby\",\"level\":3,\"avatar\":\"\"}";
        bob.session.send(text(bob, ROOM, "hi [s2]", extra));
        await(() -> "hi [s2]".equals(last(alice).getText()));
        ChatLayout row = row(alice, alice.messages.size() - 1);
        assertEquals("Bobby", row.nameView.getText().toString());
        // "hi [s2]" is 7 characters; its smiley code must become exactly one image span.
        assertEquals(1, ((Spanned) row.contentView.getText()).getSpans(0, 7, ImageSpan.class).length);
        // "hey" and this one, from the same member
        assertEquals("2", alice.room.getBadge().getText().toString());
        // Two messages from bob still make one member.
        assertEquals(1, alice.room.getMemberList().size());
        assertEquals("Bobby", alice.room.getMemberList().get(0).getNickname());
        
        int rows = alice.messages.size();
        PicMessage pic = message(new PicMessage("", Bytes.now(), ROOM, new UserRecipient("bob")), extra);
        pic.setImageData(TextUtil.encode("IMAGE"));
        pic.setPreviewData(TextUtil.encode("thumb"));
        bob.session.send(pic);
        VoiceMessage voice = message(new VoiceMessage("", Bytes.now(), ROOM, new UserRecipient("bob")), extra);
        voice.setDuration(2100);
        voice.setVoiceData(new ByteArrayOutputStream());
        voice.getVoiceData().write(new byte[] { 1, 2, 3 });
        bob.session.send(voice);
        // Waits for the voice, which the service relays after the picture.
        await(() -> last(alice).getDuration() == 2100);
        // the picture before it added no row
        assertEquals(rows + 1, alice.messages.size());
        row = row(alice, alice.messages.size() - 1);
        // 2100 ms must read as 3'.
        assertEquals("3'", row.durationView.getText().toString());
        assertEquals(View.VISIBLE, row.durationView.getVisibility());
        assertEquals(View.GONE, row.contentView.getVisibility());
    }
    
    @Test
    public void levelZeroAndPrivateSendersLeaveBadgeAndMembers() throws Exception {
        // A third member whose extra data has level 0: it must add to neither the badge nor the
        // member list.
        Chat gm = open("gm", ROOM);
        gm.session.send(text(gm, ROOM, "rules", "{\"code\":1,\"nickname\":\"GM\",\"level\":0,\"avatar\":\"\"}"));
        await(() -> "rules".equals(last(alice).getText()));
        // Opaque red marks a level 0 sender.
        assertEquals(0xffff0000, row(alice, alice.messages.size() - 1).nameView.getCurrentTextColor());
        alice.showReportDialog(last(alice));
        // A level 0 sender cannot be reported, so no dialog opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        alice.setTarget(new UserRecipient("bob"));
        bob.session.send(text(bob, new UserRecipient("alice"), "psst", null));
        await(() -> "psst".equals(last(alice).getText()));
        // only the room's "hey" counted
        assertEquals("1", alice.room.getBadge().getText().toString());
        assertEquals(1, alice.room.getMemberList().size());
    }
    
    @Test
    public void timeStampShowsAfterMoreThan300SecondsWithItsDay() {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        List rows = new ArrayList();
        // Times in seconds. The gaps are 300 s and then 301 s, so a stamp needs more than 300 s
        // since the row before. The last two rows check the day shown.
        for (long at : new long[] { 1000000, 1000300, 1000601, yearAgo.getTimeInMillis() / 1000, yesterday.getTimeInMillis() / 1000 }) {
            rows.add(alice.session.toChatMessage(text(alice, ROOM, "t", null)));
            ((ChatMessage) rows.get(rows.size() - 1)).getMessage().setTimestamp(at * 1000);
        }
        alice.setMsgList(rows);
        assertEquals(View.VISIBLE, row(alice, 0).timeView.getVisibility());
        assertEquals(View.GONE, row(alice, 1).timeView.getVisibility());
        assertEquals(View.VISIBLE, row(alice, 2).timeView.getVisibility());
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(yearAgo.getTime()), row(alice, 3).timeView.getText().toString());
        assertTrue(row(alice, 4).timeView.getText().toString().startsWith("昨天 "));
    }
    
    @Test
    public void holdToTalkSendsVoiceThatPlaysAndStops() throws Exception {
        alice.recordButton.performClick();
        long t = SystemClock.uptimeMillis();
        alice.holdToTalkText.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotNull(alice.meterHolder.getParent());
        // Under Robolectric this advances the shadow clock, so the recording lasts exactly 1500
        // ms.
        SystemClock.sleep(1500);
        alice.holdToTalkText.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull(alice.meterHolder.getParent());
        assertEquals(1500, last(alice).getDuration());
        await(() -> last(bob).getDuration() == 1500);
        
        ChatLayout row = row(bob, bob.messages.size() - 1);
        row.durationView.performClick();
        // Playback starts asynchronously.
        await(() -> VoicePlayer.getInstance().getCurrent() != null);
        assertTrue(row.getVoiceAnimation(row.durationView).isRunning());
        // A second click on the same row stops playback.
        row.durationView.performClick();
        assertNull(VoicePlayer.getInstance().getCurrent());
        assertFalse(row.getVoiceAnimation(row.durationView).isRunning());
    }
    
    @Test
    public void reportAsksAndSendsTheSenderToTheReportAccount() throws Exception {
        Chat admin = open("admin", new UserRecipient("alice"));
        say(admin, "on duty");
        // The private message from admin must add no row to alice's room view, so the last row is
        // still bob's "hey".
        await(() -> last(alice).getText().equals("hey"));
        // Row 0 is alice's own "hello", which opens no report dialog.
        alice.showReportDialog((ChatMessage) alice.messages.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        alice.showReportDialog(last(alice));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否举报该用户", shadowOf(dialog).getTitle().toString());
        // The report is sent by the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Admin's own "on duty", then the report.
        await(() -> admin.messages.size() == 2);
        assertTrue(last(admin).getText().startsWith("举报 bob n"));
    }
    
    @Test
    public void faceButtonPutsTheChosenSmileyInTheField() {
        alice.inputField.setText("ok ");
        // The cursor sits after "ok ", where the smiley goes.
        alice.inputField.setSelection(3);
        alice.faceButton.performClick();
        // Item index 2 gives the code [s3].
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("ok [s3]", alice.inputField.getText().toString());
        assertEquals(1, alice.inputField.getText().getSpans(0, 7, ImageSpan.class).length);
    }
    
    @Test
    public void adsShowOverTheListUntilRemoved() {
        // The service has no such file and answers 404, yet the overlay must still show.
        alice.setAds(new AdInfo(service.getHttpUrl() + "none.png"));
        // Lets the posted layout change run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alice.overlay, alice.contentLayout.getChildAt(0));
        assertEquals(alice.bodyLayout, alice.contentLayout.getChildAt(1));
        alice.overlay.performClick();
        assertEquals(alice.bodyLayout, alice.contentLayout.getChildAt(0));
    }
}
