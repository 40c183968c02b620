/*
 * Builds a chat panel in code: a message list above an input bar that switches between typed text
 * and hold-to-talk voice, plus an invisible overlay view and an optional level meter. The
 * constructor registers the panel with its ChatRoomLayout and builds every child. setMsgList must
 * then supply the message list, because the adapter, the scroll listener and sendMessage all work
 * on that same List object. Sending appends the converted message to that list, refreshes and
 * scrolls, then hands the message to the ChatSession. Incoming room messages from users whose
 * level is not 0 bump the room badge and feed the room's member list.
 */
package com.taldelor.qihoo.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldelor.api.common.Bytes;
import com.taldelor.api.model.Recipient;
import com.taldelor.api.model.TextMessage;
import com.taldelor.api.model.UserRecipient;
import com.taldelor.api.net.protocol.MessageType;
import com.taldelor.api.utils.DensityUtil;
import com.taldelor.api.utils.RemoteImageView;
import com.taldelor.api.utils.TextUtil;
import com.taldelor.qihoo.ChatHost;
import com.taldelor.qihoo.DrawableLoader;
import com.taldelor.qihoo.EventBus;
import com.taldelor.qihoo.adapter.ChatAdapter;
import com.taldelor.qihoo.manager.ChatSession;
import com.taldelor.qihoo.manager.MessageCache;
import com.taldelor.qihoo.manager.VoicePlayer;
import com.taldelor.qihoo.model.AdInfo;
import com.taldelor.qihoo.model.ChatMessage;
import com.taldelor.qihoo.model.MessageInfo;
import com.taldelor.qihoo.smiley.ViewUtils;
import com.taldelor.qihoo.view.UVMeter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends LinearLayout implements ChatHost {
    
    /**
     * Passed to every ChatAdapter built in setMsgList, so the panel and its rows load drawables
     * through one loader.
     */
    DrawableLoader drawableLoader = new DrawableLoader();
    
    ChatRoomLayout room;
    
    ChatSession session;
    
    Title titleBar;
    
    LinearLayout contentLayout;
    
    RelativeLayout bodyLayout;
    
    RelativeLayout inputBar;
    
    ListView messageList;
    
    ImageButton recordButton;
    
    TextView sendText;
    
    EditText inputField;
    
    TextView holdToTalkText;
    
    ChatAdapter adapter;
    
    RelativeLayout meterHolder;
    
    RemoteImageView overlay;
    
    ImageButton keyboardButton;
    
    ImageButton faceButton;
    
    private MessageCache messageCache = new MessageCache();
    
    /**
     * The same object the adapter and ScrollListener read; it stays null until setMsgList runs, so
     * sendMessage and scrollToLatest depend on that call coming first.
     */
    List messages;
    
    /**
     * Addresses outgoing text in sendMessage; when it is a UserRecipient, addIncomingMessage
     * ignores every call.
     */
    Recipient target;
    
    /**
     * Text mode shows the record button, which shares the left slot with the keyboard button, as
     * the way into voice mode, and brings back the field, face and send controls. showVoiceInput
     * sets each of these six views to the opposite state, so each is visible in only one mode.
     */
    final void showTextInput() {
        keyboardButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        sendText.setVisibility(View.VISIBLE);
        faceButton.setVisibility(View.VISIBLE);
        inputField.setVisibility(View.VISIBLE);
        holdToTalkText.setVisibility(View.GONE);
    }
    
    void showVoiceInput() {
        keyboardButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        sendText.setVisibility(View.GONE);
        faceButton.setVisibility(View.GONE);
        inputField.setVisibility(View.GONE);
        holdToTalkText.setVisibility(View.VISIBLE);
    }
    
    // Asks whether to report the sender; skipped for own messages, rich text and level 0 users
    void showReportDialog(ChatMessage message) {
        // The extra is parsed as JSON. A parse failure is printed and the dialog still appears;
        // the method returns early only when a "level" key holds exactly 0.
        if (!message.getSender().equals(message.getOwner()) && message.getType() != MessageType.EMT_MIX_RICH_TEXT) {
            if (message.getExtra() != null) {
                String extra = TextUtil.bytesToString(message.getExtra());
                try {
                    JSONObject json = new JSONObject(extra);
                    if (json.has("level") && json.getInt("level") == 0) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The report listener sits on the negative button under the confirm label, while the
            // positive button has no listener and only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(getContext()).setPositiveButton("取消", null)
                    .setNegativeButton("确定", new ReportClickListener(this, message))
                    .setTitle("是否举报该用户").create();
            // The system alert window type lets the dialog show over other windows without an
            // activity token; it needs the matching overlay permission at runtime.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }
    
    /**
     * Clearing the field after removing the view makes a second call do nothing.
     */
    void removeOverlay() {
        if (overlay != null) {
            contentLayout.removeView(overlay);
            overlay = null;
        }
    }
    
    /**
     * Expects addMeter to have run, since it casts child 0 of meterHolder to UVMeter. The meter's
     * source is cleared before its holder leaves bodyLayout.
     */
    void removeMeter() {
        ((UVMeter) meterHolder.getChildAt(0)).setSource(null);
        bodyLayout.removeView(meterHolder);
    }
    
    UVMeter addMeter() {
        // Each call builds a new holder and overwrites meterHolder, so removeMeter reaches only
        // the most recently added one.
        meterHolder = new RelativeLayout(getContext());
        UVMeter meter = new UVMeter(getContext());
        meter.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        meterHolder.addView(meter, lp);
        RelativeLayout.LayoutParams holderLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The holder fills the body down to the top of the input bar, covering the message list
        // while the input controls stay reachable; the meter is centred inside it.
        holderLp.addRule(RelativeLayout.ABOVE, inputBar.getId());
        bodyLayout.addView(meterHolder, holderLp);
        return meter;
    }
    
    void sendMessage() {
        // The text is checked with TextUtil.isEmpty before anything is built, so an empty field
        // sends nothing and keeps its state.
        if (!TextUtil.isEmpty(inputField.getEditableText().toString())) {
            TextMessage msg = new TextMessage("", Bytes.now(), target, new UserRecipient(session.getAccount()));
            msg.setText(inputField.getEditableText().toString());
            // The converted message goes into the shared list before the send, so it is displayed
            // at once; scrollToLatest then notifies the adapter and scrolls to it.
            messages.add(session.toChatMessage(msg));
            scrollToLatest();
            session.send(msg);
            inputField.setText("");
            inputField.setTag(null);
        }
    }
    
    public void hideKeyboard() {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open. Focus is then cleared so
        // the field does not keep its cursor.
        InputMethodManager imm = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputField.clearFocus();
    }
    
    public void addIncomingMessage(String idHash, String nickname, String avatar, int level) {
        // Only room chats count here. For example, a level 2 sender in a room adds 1 to the badge
        // and one MessageInfo to both the local cache and the room member list, while a level 0
        // sender or a one-to-one target changes nothing.
        if (level != 0 && !(target instanceof UserRecipient)) {
            room.updateBadge(1);
            MessageInfo info = new MessageInfo();
            info.setUserId(idHash);
            info.setAvatar(avatar);
            info.setNickname(nickname);
            messageCache.add(info);
            room.getMemberList().add(info, true);
        }
    }
    
    public Chat(Context context, ChatSession session, ChatRoomLayout room, Title titleBar) {
        super(context);
        
        this.titleBar = titleBar;
        
        this.room = room;
        
        this.session = session;
        
        // Registration happens before any child view exists, so the room's list holds this panel
        // even while it is still being built.
        room.getChatViews().add(this);
        
        ViewUtils.setBackground(getContext(), this, drawableLoader.load(getContext(), "bg_chat_layout.9.png"));
        
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        bodyLayout = new RelativeLayout(getContext());
        contentLayout.addView(bodyLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        { // input bar
            // The input bar is built first because the message list, and later addMeter, position
            // themselves with ABOVE against its generated id.
            inputBar = new RelativeLayout(getContext());
            inputBar.setId(ViewUtils.generateId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bodyLayout.addView(inputBar, lp);
            inputBar.setPadding(DensityUtil.dipToPx(5), DensityUtil.dipToPx(5), DensityUtil.dipToPx(5),
                    DensityUtil.dipToPx(5));
        }
        
        { // overlay
            // Added to this panel beside contentLayout and kept INVISIBLE, so it still takes
            // layout space but draws nothing until shown.
            View v = new OverlayView(this, getContext());
            addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            v.setVisibility(INVISIBLE);
        }
        
        { // msg list
            messageList = new ListView(getContext());
            messageList.setId(ViewUtils.generateId());
            
            // The divider is removed, the scrolling cache is disabled, and both the cache hint and
            // the selector are fully transparent. Together these keep the list's 9-patch
            // background visible while scrolling and remove any pressed highlight on rows.
            messageList.setDivider(null);
            messageList.setDividerHeight(0);
            
            messageList.setScrollingCacheEnabled(false);
            messageList.setCacheColorHint(0x00000000);
            messageList.setSelector(new ColorDrawable(0x00000000));
            
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // The list fills the body from its top down to the input bar's top edge.
            lp.addRule(RelativeLayout.ABOVE, inputBar.getId());
            bodyLayout.addView(messageList, lp);
            
            // Touch on the list and long-press on a row are handled by listeners that hold this
            // panel; the long-press path is where showReportDialog can be reached.
            messageList.setOnTouchListener(new ListTouchListener(this));
            messageList.setOnItemLongClickListener(new ItemLongClickListener(this));
            ViewUtils.setBackground(getContext(), messageList, drawableLoader.load(getContext(), "bg_chat_list.9.png"));
        }
        
        { // record button
            recordButton = new ImageButton(getContext());
            recordButton.setId(ViewUtils.generateId());
            // The record and keyboard buttons get identical rules and occupy the same square. The
            // mode methods show only one at a time, and views to the right anchor to whichever one
            // is visible.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            inputBar.addView(recordButton, lp);
            recordButton.setImageDrawable(null);
            ViewUtils.setBackground(getContext(), recordButton,
                    drawableLoader.load(getContext(), "btn_rec_selected.png", "btn_rec_normal.png"));
        }
        
        { // keyboard button
            keyboardButton = new ImageButton(getContext());
            keyboardButton.setId(ViewUtils.generateId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            inputBar.addView(keyboardButton, lp);
            keyboardButton.setImageDrawable(null);
            ViewUtils.setBackground(getContext(), keyboardButton,
                    drawableLoader.load(getContext(), "btn_key_selected.png", "btn_key_normal.png"));
        }
        
        recordButton.setOnClickListener(new RecordClickListener(this));
        keyboardButton.setOnClickListener(new KeyboardClickListener(this));
        
        { // hold to talk
            // The hold-to-talk label is aligned to the keyboard button's top and bottom, so it
            // takes the button's height and spans the rest of the bar in voice mode.
            holdToTalkText = new TextView(getContext());
            holdToTalkText.setId(ViewUtils.generateId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, keyboardButton.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, keyboardButton.getId());
            lp.addRule(RelativeLayout.ALIGN_TOP, keyboardButton.getId());
            lp.rightMargin = lp.leftMargin = DensityUtil.dipToPx(5);
            inputBar.addView(holdToTalkText, lp);
            holdToTalkText.setGravity(Gravity.CENTER);
            holdToTalkText.setText("按下开始说话");
            holdToTalkText.setTextColor(0xff000000);
            ViewUtils.setBackground(getContext(), holdToTalkText,
                    drawableLoader.load(getContext(), "btn_rec_chat_normal.9.png"));
            // Recording is driven by touch events on this label rather than by clicks.
            holdToTalkText.setOnTouchListener(new RecordTouchListener(this));
            holdToTalkText.setClickable(true);
        }
        
        { // send
            sendText = new TextView(getContext());
            sendText.setId(ViewUtils.generateId());
            sendText.setText("发送");
            sendText.setGravity(Gravity.CENTER);
            sendText.setTextColor(THEME_COLOR);
            sendText.setTextSize(12);
            sendText.setClickable(true);
            sendText.setOnClickListener(new SendClickListener(this));
            // The send view is about 1.43 times as wide as a square button. For example, a 35 px
            // BUTTON_SIZE gives (int)(35 × 1.428) = 49 px wide by 35 px tall.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (BUTTON_SIZE * 1.428f), BUTTON_SIZE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            inputBar.addView(sendText, lp);
            ViewUtils.setBackground(getContext(), sendText,
                    drawableLoader.load(getContext(), "btn_send_selected.png", "btn_send_normal.png"));
        }
        
        { // face button
            // The face button is created after sendText because its LEFT_OF rule needs sendText's
            // id. The input field is built last because it anchors to both the face button and the
            // record button.
            faceButton = new ImageButton(getContext());
            faceButton.setId(ViewUtils.generateId());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(BUTTON_SIZE, BUTTON_SIZE);
            lp.addRule(RelativeLayout.LEFT_OF, sendText.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.rightMargin = DensityUtil.dipToPx(5);
            inputBar.addView(faceButton, lp);
            ViewUtils.setBackground(getContext(), faceButton,
                    drawableLoader.load(getContext(), "btn_face_selected.png", "btn_face_normal.png"));
            faceButton.setOnClickListener(new FaceClickListener(this));
        }
        
        { // input field
            inputField = new EditText(getContext());
            ViewUtils.setCursorColor(inputField, 0xff000000);
            inputField.setId(ViewUtils.generateId());
            // Input is capped at 200 characters; typing or pasting beyond that is cut off by the
            // filter.
            inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) /* limit length */});
            inputField.setTextColor(INPUT_TEXT_COLOR);
            inputField.setOnTouchListener(new InputTouchListener(this));
            // MATCH_PARENT width is bounded by the LEFT_OF and RIGHT_OF rules, so the field
            // stretches between the record button and the face button.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, BUTTON_SIZE);
            lp.addRule(RelativeLayout.LEFT_OF, faceButton.getId());
            lp.addRule(RelativeLayout.RIGHT_OF, recordButton.getId());
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.rightMargin = lp.leftMargin = DensityUtil.dipToPx(5);
            inputBar.addView(inputField, lp);
            // The two values are separate bits, so adding them sets both: the keyboard shows a
            // send action, and the fullscreen extract editor is not used in landscape.
            inputField.setImeOptions(EditorInfo.IME_ACTION_SEND + EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            inputField.setSingleLine();
            ViewUtils.setBackground(getContext(), inputField, drawableLoader.load(getContext(), "edit_chat.9.png"));
            inputField.setOnEditorActionListener(new EditorActionListener(this));
        }
        
        // The panel opens in text mode, which hides the keyboard button and the hold-to-talk
        // label.
        showTextInput();
    }
    
    public void setAds(AdInfo adInfo) {
        // Ad handling is posted to the shared EventBus as an AdsCallback instead of running
        // inline.
        EventBus.getInstance().post(new AdsCallback(this, adInfo));
    }
    
    public void onShown() {
        
    }
    
    public EditText getInputField() {
        return inputField;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    public void setChatAdapter(ChatAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void setMsgList(List msgList) {
        setMsgList(msgList, true);
    }
    
    public void setMsgList(List msgList, boolean needScrollToBottom) {
        this.messages = msgList;
        
        // A fresh adapter is built on every call and replaces any adapter stored through
        // setChatAdapter.
        adapter = new ChatAdapter(getContext(), messages, drawableLoader, session, this);
        messageList.setAdapter(adapter);
        // The scroll listener is attached only when the list has items, so an empty initial list
        // gets none from this call.
        if (messages.size() != 0) {
            messageList.setOnScrollListener(new ScrollListener(this, messages));
        }
        
        if (needScrollToBottom) {
            scrollToLatest();
        } else {
            refreshAdapter();
        }
        
        // The new adapter is registered with the singleton VoicePlayer on every call.
        VoicePlayer.getInstance().register(adapter);
        
    }
    
    public void scrollToLatest() {
        // Calls made before setMsgList return here without effect.
        if (adapter == null || messageList == null) {
            return;
        }
        if (messageList.getLastVisiblePosition() - messageList.getFirstVisiblePosition() <= messageList.getCount()) {
            messageList.setStackFromBottom(false);
        } else {
            messageList.setStackFromBottom(true);
        }
        adapter.notifyDataSetChanged();
        // Posting with no delay runs ScrollRunnable after the list has handled the data change
        // queued just above.
        messageList.postDelayed(new ScrollRunnable(this), 0);
    }
    
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    public void setTarget(Recipient target) {
        this.target = target;
    }
}
