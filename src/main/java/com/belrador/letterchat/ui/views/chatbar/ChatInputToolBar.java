/*
 * Hosts a chat input bar above a panel that shows either emoji or attachment choices. The
 * constructors read two styleable flags and inflate a layout holding two FrameLayout containers.
 * The bar itself is created only by init(inputbarInitListener), which adds it to the primary
 * container, builds the EmojiView against the bar's edit text and a RecentEmojiManager, bridges
 * the bar's events to ChatInputMenuListener and then calls initSucceed. Most setters forward to
 * the bar only when it already exists, so values passed before init are lost; account and the
 * recorder-tip listener are kept in fields and reapplied by init. The emoji panel counts as shown
 * while emojiiconMenuContainer has any child: addEmojiView attaches it, and removeEmojiView
 * persists recent emoji and detaches it.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.emoji_library.EmojiEditText;
import com.example.emoji_library.EmojiView;
import com.example.emoji_library.RecentEmoji;
import com.example.emoji_library.RecentEmojiManager;
import com.example.emoji_library.emoji.Emoji;
import com.example.emoji_library.listeners.OnEmojiBackspaceClickListener;
import com.example.emoji_library.listeners.OnEmojiClickedListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;

import java.util.List;

public class ChatInputToolBar extends LinearLayout {
    protected CharBarInputView inputBarLayout;
    FrameLayout primaryMenuContainer;
    FrameLayout emojiiconMenuContainer;
    private ChatInputMenuListener listener;
    private inputbarInitListener initListener;
    private boolean inited;
    private Context context;
    protected LayoutInflater layoutInflater;
    /**
     * Kept so that init can pass it to the bar when setAccount ran before the bar existed.
     */
    private String account ;
    EmojiView emojiView;
    @NonNull
    RecentEmoji recentEmoji;

    private boolean isNeedInputLayout = true;
    private boolean isNeedVoice = true;

    /**
     * Set from outside through setKeyBoardVisible and read only by onBackClick; nothing in this
     * class updates it from the real keyboard state.
     */
    private boolean isKeyBoardVisible=false;
    /**
     * 设置account

     */
    public void setAccount(String account){
        this.account = account;
        if(inputBarLayout!=null){
            inputBarLayout.setAccount(account);
        }
    }

    public void setImageViewByUri(Uri uri) {
        if(inputBarLayout!=null)
            inputBarLayout.setFileByUri(uri);
    }

    public void setMaxMsgSizeInfo(long maxAttachmentSize, String settingChatText)
    {
        if(inputBarLayout!=null)
        {
            inputBarLayout.setMaxSizeInfo(maxAttachmentSize,settingChatText);
        }
    }

    public void setImageViewByFilePath(AttachmentModel attachmentModel) {
        if(inputBarLayout!=null)
            inputBarLayout.setFileByFilePath(attachmentModel);
    }

    /**
     * set forward path
     * @param path
     * @return void
     */
    public void setForwardPath(AttachmentModel path){
        if(inputBarLayout!=null){
            inputBarLayout.setForwardPath(path);
        }
    }
    public void setAttachmentByFilePath(AttachmentModel attachmentModel) {
        if(inputBarLayout!=null)
            inputBarLayout.setAttachmentByFilePath(attachmentModel);
    }
    public void setAttachments(List<AttachmentModel> attachments){
        if (inputBarLayout!=null){
            inputBarLayout.setAttachments(attachments);
        }
    }
    public void setEditTextView(EmojiEditText editText){
        if(inputBarLayout!=null)
            inputBarLayout.setEditText(editText);
    }


    public ChatInputToolBar(Context context) {
        super(context);
        init(context, null);
    }

    public ChatInputToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatInputToolBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatInputToolBar);
        // Indexes 0 and 1 are positions in the ChatInputToolBar styleable array, not attribute
        // ids; both flags stay true when attrs is null or the attribute is absent.
        isNeedInputLayout = ta.getBoolean(0, true);
        isNeedVoice = ta.getBoolean(1, true);
        // The TypedArray must be recycled once it has been read.
        ta.recycle();


        layoutInflater = LayoutInflater.from(context);
        // Attaching to this makes the inflated children part of this layout, which is why
        // findViewById finds both containers right after.
        layoutInflater.inflate(R.layout.view_chat_input_menu, this);
        primaryMenuContainer = (FrameLayout) findViewById(R.id.view_chat_input_menu_primaryMenu);
        emojiiconMenuContainer = (FrameLayout) findViewById(R.id.view_chat_input_menu_emojiContainer);
    }

    /**
     * set chatbar voice recorder tip view listener
     */
    private ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener mListener;
    /**
     * Stored as well as forwarded because the bar may not exist yet; init reapplies the stored
     * listener.
     */
    public void setChatBarVoiceRecorderTipsViewListener(ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener listener) {
        mListener = listener;
        if(inputBarLayout!=null){
            inputBarLayout.setChatBarVoiceRecorderTipsViewListener(listener);
        }
    }

    private void checkInputLayoutVisibility(boolean isNeedInputLayout) {
        inputBarLayout.setInputLayoutGone(isNeedInputLayout);
    }

    /**
     * Unlike the setters, this method and the next three dereference inputBarLayout directly, so
     * they throw NullPointerException until init(inputbarInitListener) has run.
     */
    public List<AttachmentModel> getAttachMentAndPicContent()
    {
        return inputBarLayout.getPicContentList();
    }
    public boolean checkAttachmentSize(){
        return inputBarLayout.isBeyondLimit();
    }
    public List<String> getDeleteAttachmentIdList(){
        return inputBarLayout.getDeleteAttachmentIdList();
    }
    public void clearAttachMentAndPicContent(){
        inputBarLayout.clearPicContentList();
    }

    public void clearEditText() {
        if(inputBarLayout!=null)
            inputBarLayout.clearEditText();
    }






    /**
     * Returns null before init.
     */
    public CharBarInputView getEaseChatInputMenu() {
        return inputBarLayout;
    }

    public void setThread(CMThread thread) {
        if(inputBarLayout!=null){
            inputBarLayout.setCMTread(thread);
        }
    }

    public void setEditContent(String content) {
        if(inputBarLayout!=null){
            inputBarLayout.setEditContent(content);
        }
    }

    /**
     * Stores initListener even on repeated calls, but once inited is set later calls return early,
     * so the bar is built and initSucceed fires only the first time. initListener must be
     * non-null, because it is called without a check.
     */
    public void init(inputbarInitListener initListener) {
        this.initListener=initListener;
        if (inited){
            return;
        }
        /*
         * Initiate primary menu
         */
        if (inputBarLayout==null) {
            // Inflated with no parent and then added to the primary container below.
            inputBarLayout = (CharBarInputView) layoutInflater.inflate(R.layout.view_chat_primary_menu_new, null);
        }
        primaryMenuContainer.addView(inputBarLayout);

        /*
         * Initiate emojicon menu
         */
        recentEmoji=new RecentEmojiManager(context);
        // Emoji taps go into the bar's edit text and into the recent list; the three attachment
        // buttons are forwarded to listener and ignored while it is null.
        emojiView=new EmojiView(context,new OnEmojiClickedListener() {
            @Override
            public void onEmojiClicked(Emoji emoji) {
                inputBarLayout.getEditText().input(emoji);
                recentEmoji.addEmoji(emoji);
            }
        }, new EmojiView.ChooseAttachmentTypeListener() {

            @Override
            public void clickImage() {
                if (listener!=null)
                    listener.onChoosePicFromAlblum();
            }

            @Override
            public void clickCamera() {
                if (listener!=null)
                    listener.onChoosePicFromCamera();
            }

            @Override
            public void clickAttachment() {
                if (listener!=null){
                    listener.onAttachment();
                }
            }
        },recentEmoji);
        // Backspace in the panel deletes from the same edit text that emoji are typed into.
        emojiView.setOnEmojiBackspaceClickListener(new OnEmojiBackspaceClickListener() {
            @Override
            public void onEmojiBackspaceClicked(View v) {
                inputBarLayout.getEditText().backspace();
            }
        });

        // Must follow the bar's creation, since processChatMenu dereferences inputBarLayout.
        processChatMenu();

        checkInputLayoutVisibility(isNeedInputLayout);
        if (!isNeedVoice) {
            inputBarLayout.setVoiceBtnGone();
        }
        setBackgroundColor(getResources().getColor(R.color.color_d2));
        // Reapplies the recorder-tip listener, and two lines on the account, either of which may
        // have been set before the bar existed.
        inputBarLayout.setChatBarVoiceRecorderTipsViewListener(mListener);
        // Set before initSucceed runs, so a listener that calls init again from that callback
        // returns early.
        inited=true;
        inputBarLayout.setAccount(account);
        this.initListener.initSucceed();
    }



    public void setCustomPrimaryMenu(InputBarLayout primaryMenu) {
    }

    public InputBarLayoutBase getPrimaryMenu() {
        return inputBarLayout;
    }




    /**
     * Translates the bar's InputBarLayoutBaseListener callbacks into ChatInputMenuListener calls,
     * dropping each one while listener is null. Two are renamed on the way: the voice toggle
     * reaches onClickEditView and the emoji toggle reaches setOnEmojiListener.
     */
    protected void processChatMenu() {
        inputBarLayout.setChatPrimaryMenuListener(new InputBarLayoutBase.InputBarLayoutBaseListener() {
            @Override
            public void onSendBtnClicked(String content) {
                if(listener!=null){
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onToggleVoiceBtnClicked() {
                if (listener!=null){
                    listener.onClickEditView();
                }
            }

            @Override
            public void onToggleEmojiconClicked() {
                if (listener!=null){
                    listener.setOnEmojiListener();
                }
            }

            @Override
            public void onEditTextClicked() {
            }

            @Override
            public void onChoosePicFromAlblum() {
                if (listener!=null){
                    listener.onChoosePicFromAlblum();
                }

            }

            @Override
            public void onChoosePicFromCamera() {
                if (listener!=null){
                    listener.onChoosePicFromCamera();
                }
            }

            @Override
            public void onVoiceRecorderSuccess(String recorderAudioPath,int recorderAudioDuration) {
                if (listener!=null){
                    listener.onVoiceRecorderSuccess(recorderAudioPath,recorderAudioDuration);
                }
            }

            @Override
            public void onAttachment() {
                if (listener!=null){
                    listener.onAttachment();
                }
            }

            @Override
            public void onFirstRecordeVoiceMessage() {
                if (listener!=null){
                    listener.onFirstRecordeVoiceMessage();
                }
            }

            @Override
            public void onClickEditView() {
                if (listener!=null){
                }
            }

            @Override
            public void onClickReply(String replyStr, boolean isReplyAll) {
                if (listener!=null){
                    listener.onClickReply(replyStr,isReplyAll);
                }
            }

            @Override
            public void onClickForward(String domainName) {
                if (listener!=null){
                    listener.onClickForward(domainName);
                }

            }

            @Override
            public void onClickExpandAddAttachment() {
                if(listener!=null){
                    listener.onClickExpandAddAttachment();
                }
            }

            // Consumes the back key only while the emoji panel is attached and isKeyBoardVisible
            // is false: the panel is removed, onClickEditView is sent and true is returned. In
            // every other case it returns false, so the caller handles back itself.
            @Override
            public boolean onBackClick() {
                boolean ret = false;
                if ( isHasEmojiView() && !isKeyBoardVisible ) {
                    ret= true;
                    removeEmojiView();
                    if(listener!=null) {
                        listener.onClickEditView();
                    }
                }
                return ret;
            }
        });
    }

    /**
     * The owner must keep this in step with the soft keyboard, since onBackClick decides on it
     * alone.
     */
    public void setKeyBoardVisible(boolean visible){
        isKeyBoardVisible = visible;
    }

    public void setEmojiIconState(boolean isHideKeyboard) {
        if (isHideKeyboard){
            if (inputBarLayout !=null){
            }
            return;
        }
        if (emojiView == null || emojiView.getVisibility() == GONE){
            if (inputBarLayout !=null){
            }
            return;
        }else {
            if (inputBarLayout !=null && emojiView.getParent()!=null){
            }
        }
    }
    /**
     * Needs init first. The panel is sized to the stored soft keyboard height so that it takes the
     * keyboard's place. Calling this while emojiView is still attached makes addView throw,
     * because a view can have only one parent.
     */
    public void addEmojiView() {
        emojiView.setVisibility(VISIBLE);

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppContext.getInstance().commonSetting.getSoftKeyBoardHeight());
        emojiiconMenuContainer.addView(emojiView,params);
        return;
    }

    public void setEmojiViewVisible(){
        if(emojiView!=null){
            emojiView.setVisibility(VISIBLE);
        }
    }

    public ViewParent getEmojiViewParent(){
        return emojiView==null?null:emojiView.getParent();
    }

    /**
     * Asks the bar to show the keyboard and switch to text-emoji mode, and persists recent emoji
     * if the panel is attached, but leaves the panel in its container.
     */
    public void showKeyBoard() {
        if (listener!=null){
            listener.onClickEditView();
        }
        if (inputBarLayout!=null){
            inputBarLayout.showKeyBoard();
        }
        if (inputBarLayout!=null){
            inputBarLayout.setTxtEmojiMode();
        }
        if(emojiView!=null&&emojiiconMenuContainer.getChildCount()>0){
            recentEmoji.persist();
        }
    }

    /**
     * Recent emoji are persisted before the panel is hidden and detached; when nothing is attached
     * only the bar's mode is reset, so repeated calls change nothing further.
     */
    public void removeEmojiView() {
        if (inputBarLayout!=null){
            inputBarLayout.setTxtEmojiMode();
        }
        if(emojiView!=null&&emojiiconMenuContainer.getChildCount()>0){
            recentEmoji.persist();
            emojiView.setVisibility(GONE);
            emojiiconMenuContainer.removeView(emojiView);
        }
    }

    public boolean isEditTextHasFocus() {
        // False before init instead of throwing.
        return inputBarLayout!=null?inputBarLayout.getEditText().hasFocus():false;
    }

    /**
     * Any child of the container counts, not only emojiView.
     */
    public boolean isHasEmojiView(){
        return emojiView!=null&&emojiiconMenuContainer.getChildCount()>0;
    }

    public void switchEmojiMode() {
        if(emojiView!=null)emojiView.switchToEmojiMode();
        if (inputBarLayout!=null){
            inputBarLayout.setTxtKeyBoardMode();
        }
    }

    /**
     * Reads the visibility of the panel's emoji section directly and is false before init;
     * isAttachmentMode does the same for attachmentGrid.
     */
    public boolean isEmojiMode() {
        return emojiView!=null&&emojiView.rlEmoji.getVisibility()==VISIBLE;
    }


    public boolean isAttachmentMode() {
        return emojiView!=null&&emojiView.attachmentGrid.getVisibility()==VISIBLE;
    }
    public void switchAttachmentMode() {
        if(emojiView!=null)emojiView.switchToAttachmentMode();
    }

    /**
     * Throws NullPointerException before init, because emojiView is created there.
     */
    public void addADView(View adView){
        emojiView.addADView(adView);
    }

    /**
     * Goes through getPrimaryMenu, so it also needs init to have run.
     */
    public void insertText(String translationResult) {
        getPrimaryMenu().onTextInsert(translationResult);
    }
    private void hideKeyboard() {
        inputBarLayout.hideKeyboard();
    }


    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the owning screen receives. Some of them, such as onChoosePicFromAlblum, are
     * reached both from the bar and from the emoji panel's attachment buttons.
     */
    public interface ChatInputMenuListener{
        void onSendMessage(String content);

        void onChoosePicFromAlblum();
        void onChoosePicFromCamera();

        void onClickEditView();
        void setOnEmojiListener();

        void onVoiceRecorderSuccess(String path,int durition);
        void onAttachment();

        void onFirstRecordeVoiceMessage();
        void onClickReply(String replyType,boolean isReplyAll);
        void onClickForward(String domainName);
        void onClickExpandAddAttachment();
    }

    /**
     * Called once, at the end of the first init(inputbarInitListener).
     */
    public interface inputbarInitListener{
        void initSucceed();
    }

}
