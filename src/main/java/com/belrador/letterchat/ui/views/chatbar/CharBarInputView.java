/*
 * Implements a chat input bar that switches between a typing mode and a voice-recording mode. It
 * keeps a sideways strip of pending picture and file attachments, and its right-hand button
 * changes between forward and send depending on whether there is text or any attachment. Almost
 * every user action is passed to the InputBarLayoutBaseListener that the host sets, and most
 * clicks do nothing while it is null. The shared state is recyclerList: the add methods append to
 * it and call setAdapterDataAndScrollToLast, which refreshes the strip, checks the size limit and
 * updates the button. Delete clicks remove entries and record their ids in deleteAttachmentIdList.
 * The host should call setCMTread before the content area can be clicked and setMaxSizeInfo before
 * attachments are added, because both supply state that clicks and size checks read.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.imagecache.ImageCache;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.example.emoji_library.EmojiEditText;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.contact.util.ContactUtil;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;

/**
 * Inflates its own layout in init and acts as the shared click handler for the content area, the
 * emoji button and the picture, camera and attachment buttons. The voice, forward and edit views
 * get their own listeners.
 */
public class CharBarInputView extends InputBarLayoutBase implements View.OnClickListener {

    /**
     * These values are used both as AttachmentModel.type and as the RecyclerView view type, so
     * onCreateViewHolder and onBindViewHolder switch on them directly.
     */
    public static final int ATTACHMENT_TYPE_PIC = 0;
    public static final int ATTACHMENT_TYPE_FILE = 1;

    private FontTextView txtRecordAudio;
    private FontTextView txtEmoji;
    private FontTextView txtAddAttachment;
    private FontTextView txtForward;
    /**
     * Starts as the bar's own edit box, but setEditText can replace it with an external one. Every
     * later text read, insert and clear then goes to that replacement.
     */
    private EmojiEditText editContent;

    private TextView txtReplyToAll;

    private TextView txtTotalSize;
    private LinearLayout llNormalPanelContainer;
    private LinearLayout llContent;
    private RelativeLayout rlAttachmentContainer;
    private RecyclerView attachRecycler;
    private NewChatBarVoiceRecorderView voiceRecorderView;

    private FileAdapter mAdapter;
    private String account;

    private CMThread cmThread;
    /**
     * Stays null until setCMTread runs with a non-null thread. onClick reads its size to decide
     * reply-all.
     */
    private List<CMContact> contactList;
    private View editLine;

    /**
     * Backs the adapter, is handed to ImageBrowserActivity and is returned live by
     * getPicContentList. It is never reassigned, only added to, removed from or cleared.
     */
    private ArrayList<AttachmentModel> recyclerList = new ArrayList<>();

    protected InputBarLayoutBaseListener listener;

    /**
     * When true, setInputLayoutVisibility shows the text-input layout. When false, it shows the
     * direct picture, camera and attachment buttons instead.
     */
    private boolean needInputLayout = true;
    /**
     * Created on the first delete click and null before that. Each delete adds the removed model's
     * attachmentId, whatever value it holds.
     */
    private List<String> deleteAttachmentIdList;
    /**
     * Compared directly with getAllAttachmentSize's total, so it must use that same unit. It stays
     * 0 until setMaxSizeInfo is called, which makes any positive total count as beyond the limit.
     */
    private long msgMaxSize;
    private boolean isConnectEdittext = false;
    private String msgMaxDesc;

    private FontTextView txtImage;
    private FontTextView txtCamera;
    private FontTextView txtAttachment;

    public CharBarInputView(Context context) {
        super(context);
        // init does not read attrs, so passing null here has no effect on inflation.
        init(context, null);
    }

    public CharBarInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CharBarInputView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so every constructor ends in init.
        this(context, attrs, 0);
    }

    public void setVoiceBtnGone() {
        if (txtRecordAudio != null) {
            txtRecordAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates view_input_bar into this layout and looks up every child view before wiring any
     * listener. The final checkIsHasContent call needs editContent and txtForward to be bound
     * already.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_input_bar, this);

        txtRecordAudio = (FontTextView) findViewById(R.id.view_input_bar_txt_recordVoice);
        txtEmoji = (FontTextView) findViewById(R.id.view_input_bar_txt_emoji);
        txtAddAttachment = (FontTextView) findViewById(R.id.view_input_bar_txt_add_attachment);
        txtForward = (FontTextView) findViewById(R.id.view_input_bar_txt_forward);
        editContent = (EmojiEditText) findViewById(R.id.view_input_bar_edit_content);
        txtReplyToAll = (TextView) findViewById(R.id.view_input_bar_txt_replyToAll);
        txtTotalSize = (TextView) findViewById(R.id.view_input_bar_rl_attachmentContainer_txt_fileTotalSize);
        llContent = (LinearLayout) findViewById(R.id.view_input_bar_ll_content);
        llNormalPanelContainer = (LinearLayout) findViewById(R.id.view_input_bar_ll_normalPanelContainer);
        attachRecycler = (RecyclerView) findViewById(R.id.view_input_bar_rl_attachmentContainer_recyclerView);
        rlAttachmentContainer = (RelativeLayout) findViewById(R.id.view_input_bar_rl_attachmentContainer);
        voiceRecorderView = (NewChatBarVoiceRecorderView) findViewById(R.id.view_input_bar_voiceRecordView);
        editLine = findViewById(R.id.view_input_bar_edit_view_editline);

        txtImage = (FontTextView) findViewById(R.id.view_input_bar_txt_image);

        txtCamera = (FontTextView) findViewById(R.id.view_input_bar_txt_camera);

        txtAttachment = (FontTextView) findViewById(R.id.view_input_bar_txt_attachment);

        // A one-row horizontal staggered grid lays out the attachments in a single line that
        // scrolls sideways.
        attachRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        llContent.setOnClickListener(this);
        txtEmoji.setOnClickListener(this);
        txtAddAttachment.setOnClickListener(this);
        txtImage.setOnClickListener(this);
        txtCamera.setOnClickListener(this);
        txtAttachment.setOnClickListener(this);
        voiceRecorderView.onPressToSpeakBtnTouch(new NewChatBarVoiceRecorderView.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                listener.onVoiceRecorderSuccess(voiceFilePath, voiceTimeLength);
            }

            // When recording mode closes, the keyboard layout is restored first and only then is
            // the listener told that the voice toggle changed.
            @Override
            public void closeRecordingMode() {
                setModeKeyboard();
                if (listener != null) {
                    listener.onToggleVoiceBtnClicked();
                }
            }
        });

        // Attaches the click, back-press and text-change handlers to the current editContent. The
        // text watcher keeps the forward/send button in step with the text.
        setEditOnClickListener();

        txtRecordAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeVoice();

                // A null voice guide flag in the common settings is treated as the user's first
                // recording, so the listener gets a one-time callback before the normal toggle
                // notification.
                if (AppContext.getInstance().commonSetting.getVoiceGuideFlag() == null){
                    if (listener != null) {
                        listener.onFirstRecordeVoiceMessage();
                    }
                }

                if (listener != null) {
                    listener.onToggleVoiceBtnClicked();
                }
            }
        });
        // Sets the initial forward/send state. With no text and no attachments, the button starts
        // as forward.
        checkIsHasContent();
    }

    /**
     * Hides the keyboard and everything used for typing, so that only the recorder is shown.
     * editLine is made INVISIBLE rather than GONE, so its space in the layout is kept.
     */
    protected void setModeVoice() {
        hideKeyboard();
        voiceRecorderView.setVisibility(VISIBLE);
        rlAttachmentContainer.setVisibility(GONE);
        editContent.setVisibility(GONE);
        editLine.setVisibility(INVISIBLE);
        llNormalPanelContainer.setVisibility(GONE);
    }

    /**
     * The attachment strip comes back only if attachments are pending. setInputLayoutVisibility
     * runs after editContent and editLine are made visible, so with needInputLayout false it hides
     * them again and editLine ends INVISIBLE.
     */
    protected void setModeKeyboard() {
        voiceRecorderView.setVisibility(GONE);
        if (!ListUtils.isEmpty(recyclerList)) {
            rlAttachmentContainer.setVisibility(VISIBLE);
        }
        editContent.setVisibility(VISIBLE);
        editLine.setVisibility(VISIBLE);
        setInputLayoutVisibility();
        llNormalPanelContainer.setVisibility(VISIBLE);
    }

    public void setChatBarVoiceRecorderTipsViewListener(ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener listener) {
        if (voiceRecorderView != null) {
            voiceRecorderView.setChatBarVoiceRecorderTipsViewListener(listener);
        }
    }

    /**
     * Moves the click, back-press and text-watch handling onto an external edit box and hides this
     * bar's own edit line. A later setInputLayoutVisibility with needInputLayout true makes that
     * line visible again.
     */
    public void setEditText(EmojiEditText editContent) {
        this.editContent = editContent;
        isConnectEdittext = true;
        setEditOnClickListener();
        editLine.setVisibility(GONE);
    }

    public void setChatPrimaryMenuListener(InputBarLayoutBaseListener chatPrimaryMenuListener) {
        this.listener = chatPrimaryMenuListener;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public void onTextInsert(CharSequence text) {
        // The selection start is used as the cursor position, so text chosen in the emoji panel
        // lands wherever the user left the cursor.
        int start = editContent.getSelectionStart();
        Editable editable = editContent.getEditableText();
        editable.insert(start, text);  // 光标所在位置插入文字
    }

    @Override
    public EmojiEditText getEditText() {
        return editContent;
    }

    /**
     * Must run for each EmojiEditText that becomes editContent, since the handlers are attached to
     * that object. Tapping the box notifies the listener and then resets the emoji button to its
     * emoji glyph.
     */
    private void setEditOnClickListener() {
        editContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickEditView();
                    setTxtEmojiMode();
                }
            }
        });

        addInputWatch();
        editContent.setEditTextBackListener(new EmojiEditText.EmojiEditBackPressListener() {
            @Override
            public boolean onClickBack() {
                // The listener decides whether the back press is consumed. Without a listener,
                // false is returned and the edit text's own back handling proceeds.
                if (listener != null) {
                    return listener.onBackClick();
                }
                return false;
            }
        });

    }

    /**
     * toggleSoftInput switches the keyboard's current state, so calling this while the keyboard is
     * already shown hides it.
     */
    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_input_bar_ll_content:
                if (listener != null) {
                    // More than two contacts in the thread means a reply-all. For example, a
                    // sender plus one recipient gives 2 and false, and adding one cc gives 3 and
                    // true. contactList must already be set by setCMTread.
                    if (contactList.size() > 2) {
                        listener.onClickReply(editContent.getText().toString(), true);
                    } else {
                        listener.onClickReply(editContent.getText().toString(), false);
                    }
                }
                break;

            case R.id.view_input_bar_txt_emoji:
                if (listener != null) {
                    listener.onToggleEmojiconClicked();
                }
                break;
            case R.id.view_input_bar_txt_image:
                if (listener != null) {
                    listener.onChoosePicFromAlblum();
                }
                break;
            case R.id.view_input_bar_txt_camera:
                if (listener != null) {
                    listener.onChoosePicFromCamera();
                }
                break;
            case R.id.view_input_bar_txt_attachment:
                if (listener != null) {
                    listener.onAttachment();
                }
                break;
            case R.id.view_input_bar_txt_add_attachment:
                if (listener != null) {
                    listener.onClickExpandAddAttachment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both glyph setters compare before calling setText, so repeated calls leave the view
     * untouched when the glyph is already right.
     */
    public void setTxtEmojiMode() {
        if (txtEmoji != null) {
            if (!txtEmoji.getText().equals(getResources().getString(R.string.font_icon_emoji))) {
                txtEmoji.setText(getResources().getString(R.string.font_icon_emoji));
            }
        }

    }

    public void setTxtKeyBoardMode() {
        if (txtEmoji != null) {
            if (!txtEmoji.getText().equals(getResources().getString(R.string.font_icon_keyboard))) {
                txtEmoji.setText(getResources().getString(R.string.font_icon_keyboard));
            }
        }
    }

    /**
     * Each call adds another watcher to the current editContent. After any text change, the
     * forward/send button is re-evaluated.
     */
    private void addInputWatch() {
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsHasContent();
            }
        });
    }


    public void setEditContent(String content) {
        if (editContent != null) {
            // setText already fires the text watcher, so the explicit checkIsHasContent call below
            // repeats that update.
            editContent.setText(content);
            checkIsHasContent();
        }

    }

    private boolean hasAttachment() {
        return !ListUtils.isEmpty(recyclerList);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the strip on its
     * next refresh. The null branch is not reachable, because the field is initialised at
     * declaration.
     */
    public List<AttachmentModel> getPicContentList() {
        if (recyclerList != null) {
            return recyclerList;
        }
        return null;
    }

    /**
     * Empties the strip and hides it. deleteAttachmentIdList is left as it was.
     */
    public void clearPicContentList() {
        if (recyclerList != null) {
            recyclerList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            rlAttachmentContainer.setVisibility(GONE);
        }
    }

    /**
     * Sums each attachment in one unit. A known totalSize is converted with formatFileSize, and a
     * totalSize of 0 is measured from the path on disk. Both helpers receive the same unit
     * argument 2. A null list gives 0.
     */
    private double getAllAttachmentSize(List<AttachmentModel> list) {
        double size = 0;
        if (list == null) {
            return size;
        }
        for (AttachmentModel attachmentModel : list) {
            if (attachmentModel.totalSize == 0) {
                size += FileUtils.getFileOrFilesSize(attachmentModel.path, 2);
            } else {
                size += FileUtils.formatFileSize(attachmentModel.totalSize, 2);
            }
        }
        return size;
    }

    public void setFileByUri(Uri uri) {
        // Content URIs are resolved to a filesystem path first. URIs that give no path are
        // silently ignored.
        String filePath = FileUtils.getPathFromURI(getContext(), uri);
        if (!TextUtils.isEmpty(filePath)) {
            AttachmentModel attachmentModel = new AttachmentModel();
            attachmentModel.path = filePath;
            setFileByFilePath(attachmentModel);
        }
    }

    /**
     * Forces the file layout for this model and does not read its size from disk, so the supplied
     * totalSize is used as is.
     */
    public void setAttachmentByFilePath(AttachmentModel attachmentModel) {
        attachmentModel.type = ATTACHMENT_TYPE_FILE;
        recyclerList.add(attachmentModel);
        setAdapterDataAndScrollToLast();
    }

    /**
     * Appends the models exactly as given, so each one must already carry a valid type for
     * getItemViewType.
     */
    public void setAttachments(List<AttachmentModel> attachments) {
        recyclerList.addAll(attachments);
        setAdapterDataAndScrollToLast();
    }

    public List<String> getDeleteAttachmentIdList() {
        return deleteAttachmentIdList;
    }

    /**
     * Reads recyclerList directly instead of keeping its own copy, so every change to the list
     * must be followed by a notify call.
     */
    class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case ATTACHMENT_TYPE_PIC:
                    holder = new MyPicViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_message_pic_editable, parent, false));
                    break;
                case ATTACHMENT_TYPE_FILE:
                    holder = new MyFileViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_message_file_editable, parent, false));
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return recyclerList.get(position).type;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case ATTACHMENT_TYPE_PIC:
                    // The image source is chosen in order: thumbnail first, then the local path,
                    // then the URI when the path is null.
                    if (TextUtils.isEmpty(recyclerList.get(position).thumbNail)) {
                        if (recyclerList.get(position).path == null) {
                            ImageCache.setImageView(((MyPicViewHolder) holder).image, recyclerList.get(position).uri, 0);
                        } else {
                            ImageCache.setImageView(((MyPicViewHolder) holder).image, recyclerList.get(position).path, 0);
                        }

                    } else {
                        ImageCache.setImageView(((MyPicViewHolder) holder).image, recyclerList.get(position).thumbNail, 0);
                    }
                    ((MyPicViewHolder) holder).image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the image browser on the whole attachment list at this item's
                            // current adapter position.
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), recyclerList,
                                    holder.getAdapterPosition(), false));
                        }
                    });

                    ((MyPicViewHolder) holder).imgDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteAttachmentIdList == null) {
                                deleteAttachmentIdList = new ArrayList<String>();
                            }
                            // The current adapter position is read at click time rather than the
                            // bound position. A click that arrives while the item is detached or
                            // pending an update yields NO_POSITION and is ignored.
                            final int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The id is recorded before removal, because remove shifts later items
                            // down.
                            deleteAttachmentIdList.add(recyclerList.get(adapterPosition).attachmentId);
                            recyclerList.remove(adapterPosition);
                            notifyDataSetChanged();
                            if (recyclerList.size() == 0) {
                                rlAttachmentContainer.setVisibility(GONE);
                            }
                            // Removing an item can switch the button back to forward and brings
                            // the size label and limit toast up to date.
                            checkIsHasContent();
                            isBeyondLimit();
                        }
                    });

                    break;


                case ATTACHMENT_TYPE_FILE:
                    ((MyFileViewHolder) holder).txtType.setText(recyclerList.get(position).suffixType);
                    ((MyFileViewHolder) holder).txtTitle.setText(recyclerList.get(position).title);
                    ((MyFileViewHolder) holder).imgType.setImageResource(FileTypeUtils.getFileTypeIcon(recyclerList.get(position).suffixType));

                    ((MyFileViewHolder) holder).imgDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteAttachmentIdList == null) {
                                deleteAttachmentIdList = new ArrayList<String>();
                            }
                            // Uses the same delete sequence as picture items: record the id,
                            // remove, refresh, hide the strip when it is empty, then recheck the
                            // limit and the button.
                            final int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            deleteAttachmentIdList.add(recyclerList.get(adapterPosition).attachmentId);
                            recyclerList.remove(adapterPosition);
                            notifyDataSetChanged();
                            if (recyclerList.size() == 0) {
                                rlAttachmentContainer.setVisibility(GONE);
                            }
                            isBeyondLimit();
                            checkIsHasContent();
                        }
                    });

                    ((MyFileViewHolder) holder).rlContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a file item opens the local file when it exists at the
                            // stored path. Otherwise it downloads the attachment into that same
                            // path.
                            final int adapterPosition = holder.getAdapterPosition();
                            final File file = new File(recyclerList.get(adapterPosition).path);
                            if (file.exists()) {
                                FileUtils.openFile(file, (Activity) getContext());
                            } else {
                                // Toasts are posted through runOnMainThread, here and in every
                                // download callback, so they never depend on the calling thread.
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), getResources().getString(R.string.message_start_loading));
                                    }
                                });
                                // The download is requested with the model's attachmentId and
                                // authToken. A successful response writes the stream to the file
                                // that was just found missing.
                                AttachmentApi.downloadAttachment(recyclerList.get(adapterPosition).attachmentId, recyclerList.get(adapterPosition).authToken, new HttpFileListener
                                        () {
                                    @Override
                                    public void onResponse(long l, InputStream stream, RequestParams reqParams) {
                                        // Success is shown only when the stream was copied in
                                        // full. A failed copy shows the failure toast.
                                        if (FileUtils.copyToFile(stream, file)) {
                                            CommonUtils.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(getContext(), getResources().getString(R.string.views_download_success));
                                                }
                                            });
                                        } else {
                                            CommonUtils.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(getContext(), getResources().getString(R.string.views_loading_failed));
                                                }
                                            });
                                        }
                                    }

                                    // Download progress is not shown.
                                    @Override
                                    public void onProgress(long l, long l1, boolean b) {

                                    }

                                    @Override
                                    public void onFailure(int i, String s, HttpResponse httpResponse, RequestParams reqParams) {
                                        // Network failures show the same failure toast as a copy
                                        // that did not complete.
                                        CommonUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShortToast(getContext(), getResources().getString(R.string.views_loading_failed));
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
        }

        /**
         * Holds the thumbnail and the delete button of one picture item.
         */
        class MyPicViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView imgDelete;

            public MyPicViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.view_item_message_pic_editable_edit_image);
                imgDelete = (ImageView) itemView.findViewById(R.id.view_item_message_pic_editable_edit_image_delete);
            }
        }

        /**
         * Holds the suffix label, title, type icon, delete button and clickable container of one
         * file item.
         */
        class MyFileViewHolder extends RecyclerView.ViewHolder {
            TextView txtType, txtTitle;
            ImageView imgDelete, imgType;
            RelativeLayout rlContainer;

            public MyFileViewHolder(View itemView) {
                super(itemView);
                imgDelete = (ImageView) itemView.findViewById(R.id.view_item_message_file_editable_edit_image_delete);
                txtType = (TextView) itemView.findViewById(R.id.view_item_message_file_editable_txt_type);
                txtTitle = (TextView) itemView.findViewById(R.id.view_item_message_file_editable_txt_title);
                imgType = (ImageView) itemView.findViewById(R.id.view_item_message_file_editable_edit_image_type);
                rlContainer = (RelativeLayout) itemView.findViewById(R.id.view_item_message_file_editable_rl_container);
            }
        }

        @Override
        public int getItemCount() {
            return recyclerList.size();
        }
    }

    /**
     * The first call creates and attaches the adapter, which binds every item, and does not
     * scroll. Later calls refresh and scroll to the last index. For example, with 3 items it
     * scrolls to position 2. The strip is only ever shown here, never hidden.
     */
    private void setAdapterDataAndScrollToLast() {
        if (mAdapter == null) {
            mAdapter = new FileAdapter();
            attachRecycler.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
            attachRecycler.scrollToPosition(mAdapter.getItemCount() - 1);
        }
        if (recyclerList.size() > 0) {
            rlAttachmentContainer.setVisibility(VISIBLE);
            isBeyondLimit();
        }
        checkIsHasContent();
    }

    /**
     * Rewrites the count-and-size label on every call. It shows a toast and returns true only when
     * the total is strictly greater than msgMaxSize, so a total equal to the limit passes.
     */
    public boolean isBeyondLimit() {
        boolean isBeyondLimit = true;
        double allAttachmentSize = getAllAttachmentSize(recyclerList);
        if (recyclerList.size() > 1) {
            // The label's plural format is used for more than one item and the singular format for
            // 0 or 1. The total is multiplied by 1024 and truncated to long before formatting. For
            // example, 1.5 becomes 1536.
            txtTotalSize.setText(String.format(getResources().getString(R.string.views_files_with),
                    recyclerList.size(), FileUtils.formetFileSize((long) (allAttachmentSize * 1024))));
        } else {
            txtTotalSize.setText(String.format(getResources().getString(R.string.views_file_with),
                    recyclerList.size(), FileUtils.formetFileSize((long) (allAttachmentSize * 1024))));
        }

        if (allAttachmentSize > msgMaxSize) {
            ToastUtils.showShortToast(getContext(), msgMaxDesc);
        } else {
            isBeyondLimit = false;
        }
        return isBeyondLimit;
    }

    /**
     * Sets only the path and the id. type and totalSize keep the model's defaults, so the size is
     * measured from the path at summing time whenever totalSize stays 0.
     */
    public void setFileByFilePath(String filePath, String attid) {
        AttachmentModel attachmentModel = new AttachmentModel();
        attachmentModel.path = filePath;
        attachmentModel.attachmentId = attid;
        recyclerList.add(attachmentModel);
        setAdapterDataAndScrollToLast();
    }


    /**
     * Ignores a null model or an empty path. File.length returns 0 for a missing file, in which
     * case getAllAttachmentSize measures the path again later.
     */
    public void setFileByFilePath(AttachmentModel attachmentModel) {
        if (attachmentModel != null && !TextUtils.isEmpty(attachmentModel.path)) {
            File file = new File(attachmentModel.path);
            attachmentModel.totalSize = file.length();

            recyclerList.add(attachmentModel);
            setAdapterDataAndScrollToLast();
        }
    }

    /**
     * A photo fileType selects the picture layout, and every other type selects the file layout.
     */
    public void setForwardPath(AttachmentModel attachmentModel) {
        if (AttachmentUtil.isPhotos(attachmentModel.fileType)) {
            attachmentModel.type = ATTACHMENT_TYPE_PIC;
        } else {
            attachmentModel.type = ATTACHMENT_TYPE_FILE;
        }
        recyclerList.add(attachmentModel);
        setAdapterDataAndScrollToLast();
    }

    public void clearEditText() {
        if (editContent != null) {
            // Clearing fires the text watcher, which can switch the button back to forward if no
            // attachment is pending.
            editContent.setText("");
        }
    }

    /**
     * true shows the text-input layout and false shows the direct attachment buttons. The new
     * value applies immediately.
     */
    public void setInputLayoutGone(boolean need) {
        this.needInputLayout = need;
        setInputLayoutVisibility();
    }

    /**
     * The two states swap sets of views. Typing mode shows the content row, forward button, edit
     * box, edit line and the add-attachment toggle. The other mode hides those and shows the
     * picture, camera and attachment buttons.
     */
    private void setInputLayoutVisibility() {
        if (needInputLayout) {
            llContent.setVisibility(VISIBLE);
            txtForward.setVisibility(VISIBLE);
            editContent.setVisibility(VISIBLE);
            editLine.setVisibility(VISIBLE);

            txtImage.setVisibility(GONE);
            txtAddAttachment.setVisibility(VISIBLE);
            txtCamera.setVisibility(GONE);
            txtAttachment.setVisibility(GONE);
        } else {
            llContent.setVisibility(GONE);
            txtForward.setVisibility(GONE);
            editContent.setVisibility(GONE);
            editLine.setVisibility(INVISIBLE);

            txtImage.setVisibility(VISIBLE);
            txtAddAttachment.setVisibility(GONE);
            txtCamera.setVisibility(VISIBLE);
            txtAttachment.setVisibility(VISIBLE);
        }
    }

    /**
     * Only stores the limit and its message. Attachments already pending are not re-checked until
     * the next add or delete.
     */
    public void setMaxSizeInfo(long msgMaxSize, String msgMaxDesc) {
        this.msgMaxSize = msgMaxSize;
        this.msgMaxDesc = msgMaxDesc;
    }

    /**
     * Replaces txtForward's click listener on every call. Any text or any attachment selects send,
     * so a lone attachment sends with an empty string. With neither, the button forwards the
     * current text.
     */
    private void checkIsHasContent() {
        if (editContent.getText().toString().length() > 0 || hasAttachment()) {
            txtForward.setText(getResources().getString(R.string.font_icon_send));
            // The send glyph's color follows the night mode setting. The forward glyph is always
            // the grey resource color.
            if (AppContext.getInstance().commonSetting.getNightMode()) {
                txtForward.setTextColor(Color.parseColor("#5E98EF"));
            } else {
                txtForward.setTextColor(Color.parseColor("#3283FD"));
            }
            txtForward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The text is captured before clearing. Clearing fires the watcher, which
                        // may turn the button back to forward before the listener receives the
                        // captured string.
                        String editContentStr = editContent.getText().toString();
                        editContent.setText("");
                        listener.onSendBtnClicked(editContentStr);
                    }
                }
            });
        } else {
            txtForward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickForward(editContent.getText().toString());
                    }
                }
            });
            txtForward.setText(getResources().getString(R.string.font_icon_forward));
            txtForward.setTextColor(getResources().getColor(R.color.color_grey_1));
        }
    }

    /**
     * Ignores a null thread. Otherwise it merges from, to, cc and bcc into contactList and
     * replaces it with the result of ContactUtil.getList, sorted by ContactCenter.
     */
    public void setCMTread(CMThread thread) {
        if (thread != null) {
    		cmThread = thread;
    		if (contactList == null) {
    			contactList = new ArrayList<CMContact>();
    		}
    		if (cmThread.from != null) {
    			// Each group is removed before it is added, which uses List equals matching. A
    			// contact that appears in several groups therefore ends up once, at the position
    			// of its last group, instead of being duplicated.
    			contactList.remove(cmThread.from);
    			contactList.add(cmThread.from);
    		}
    		if (cmThread.to != null) {
    			contactList.removeAll(cmThread.to);
    			contactList.addAll(cmThread.to);
    		}
    		if (cmThread.cc != null) {
    			contactList.removeAll(cmThread.cc);
    			contactList.addAll(cmThread.cc);
    		}
    		if (cmThread.bcc != null) {
    			contactList.removeAll(cmThread.bcc);
    			contactList.addAll(cmThread.bcc);
    		}
    		
            contactList = ContactUtil.getList(contactList);
            ContactCenter.getInstance().sortContacts(contactList);
        }
    }
}
