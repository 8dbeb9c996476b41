/*
 * A chat input bar that holds the message text, a row of pending attachments and a voice-recording
 * mode, and forwards every user action to one InputBarLayoutBaseListener. Each way of adding an
 * attachment appends an AttachmentModel to recyclerList and then calls
 * setAdapterDataAndScrollToLast, which refreshes the inner FileAdapter, shows the attachment
 * strip, refreshes the size summary through isBeyondLimit and updates the send icon through
 * checkIsHasContent. The size check compares against msgMaxSize, which stays 0 until
 * setMaxSizeInfo is called, so that call should come before attachments are added. setCMTread
 * fills contactList and sets the left button's behaviour, and clicks on the name container read
 * that list, so it must run before such clicks.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.belrador.letterchat.manager.AnalyticsManager;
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

public class InputBarLayout extends InputBarLayoutBase implements View.OnClickListener {

    private EmojiEditText editText;
    private LinearLayout llNameContainer;
    private RelativeLayout llInputLayout;
    private LinearLayout flexLayout;
    /**
     * Attachment ids of items the user removed from the strip; created on the first delete and
     * null until then, so getDeleteAttachmentIdList can return null.
     */
    private List<String> deleteAttachmentIdList;
    private ChatBarVoiceRecorderView voiceRecorderView;
    private ImageView txtVoice;
    private RecyclerView attachRecycler;
    private FileAdapter mAdapter;

    private ImageView buttonForward;
    private ImageView txtImage;
    private ImageView txtCamera;
    private ImageView txtAttachment;
    private TextView txtEmojiIcon;
    private ImageView imgLeft;
    private TextView txtName;
    private ImageView img;
    private RelativeLayout rlAttachmentContainer;
    private TextView txtFileTotalSize;
    /**
     * Backing list of FileAdapter. Each model's type field is also its view type: 0 gives a
     * picture cell, 1 a file cell. The field is never reassigned, so the adapter and callers
     * always share this one list.
     */
    private ArrayList<AttachmentModel> recyclerList = new ArrayList<>();
    private LinearLayout llChooseContainer;
    private TextView txtReply;
    private TextView txtForward;
    /**
     * Remembered so that setModeKeyboard can restore the text row to whatever setInputLayoutGone
     * last chose, after voice mode has hidden it.
     */
    private boolean needInputLayout = true;
    private CMThread cmThread;
    /**
     * Recipients merged by setCMTread. It lives across calls, so a second thread's contacts are
     * added to the first thread's.
     */
    private List<CMContact> contactList;
    private String account;
    private View viewLine;
    private View viewDivider;
    /**
     * Limit for the attachment total, in the same unit as getAllAttachmentSize's sum (marked KB in
     * its comments); msgMaxDesc is the toast text shown when the limit is exceeded.
     */
    private long msgMaxSize;
    private String msgMaxDesc;
    private View viewBottomLine;
    /**
     * Values stored in AttachmentModel.type and returned by getItemViewType; setForwardPath writes
     * the same 0/1 as literals.
     */
    public static final int ATTACHMENT_TYPE_PIC = 0;
    public static final int ATTACHMENT_TYPE_FILE = 1;

    /**
     * Receives every button, recorder and reply/forward event; set through
     * setChatPrimaryMenuListener.
     */
    protected InputBarLayoutBase.InputBarLayoutBaseListener listener;

    public InputBarLayout(Context context) {
        super(context);
        init(context, null);
    }

    public InputBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setChatPrimaryMenuListener(InputBarLayoutBase.InputBarLayoutBaseListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates with defStyle 0, so both inflation paths end in init.
     */
    public InputBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Passing true shows the text row and false hides it. The value is stored so that later
     * switches back to keyboard mode reapply it.
     */
    public void setInputLayoutGone(boolean isNeed) {
        needInputLayout = isNeed;
        setInputLayoutVisibility();
    }

    private void setInputLayoutVisibility() {
        if (needInputLayout) {
            llInputLayout.setVisibility(VISIBLE);
        } else {
            llInputLayout.setVisibility(GONE);
        }
    }

    public void setVoiceBtnGone() {
        if (txtVoice != null) {
            txtVoice.setVisibility(GONE);
        }
    }

    public void setNames(String name) {
        if (txtName != null) {
            txtName.setText(name);
        }
    }

    public void setMaxSizeInfo(long maxSize, String sizeDesc) {
        msgMaxSize = maxSize;
        msgMaxDesc = sizeDesc;
    }

    /**
     * The layout must be inflated into this view before any findViewById call, because every field
     * below is looked up inside that inflated tree.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_chatbar_input, this);
        // init view
        editText = (EmojiEditText) findViewById(R.id.view_chatbar_input_edit);
        txtVoice = (ImageView) findViewById(R.id.view_chatbar_input_txt_voice);
        buttonForward = (ImageView) findViewById(R.id.view_chatbar_input_btn_send);
        txtImage = (ImageView) findViewById(R.id.view_chatbar_input_txt_pic);
        txtCamera = (ImageView) findViewById(R.id.view_chatbar_input_txt_camera);
        txtAttachment = (ImageView) findViewById(R.id.view_chatbar_input_txt_attachment);
        txtEmojiIcon = (TextView) findViewById(R.id.view_chatbar_input_txt_emoji);
        flexLayout = (LinearLayout) findViewById(R.id.view_chatbar_input_flexBox);
        txtFileTotalSize = (TextView) findViewById(R.id.view_chatbar_input_txt_fileTotalSize);
        attachRecycler = (RecyclerView) findViewById(R.id.view_chatbar_input_recyclerView);
        llInputLayout = (RelativeLayout) findViewById(R.id.view_chatbar_input_ll_inputLayout);
        voiceRecorderView = (ChatBarVoiceRecorderView) findViewById(R.id.view_chatbar_input_voiceRecorderView);
        llNameContainer = (LinearLayout) findViewById(R.id.view_chatbar_input_ll_nameContainer);
        txtName = (TextView) findViewById(R.id.view_chatbar_input_ll_nameContainer_txt_name);
        imgLeft = (ImageView) findViewById(R.id.view_chatbar_input_btn_left);
        img = (ImageView) findViewById(R.id.view_chatbar_input_ll_nameContainer_img);
        viewBottomLine = findViewById(R.id.view_chatbar_input_line2);
        viewLine = findViewById(R.id.view_chatbar_input_line);
        // Same id as viewBottomLine, so viewDivider and viewBottomLine are one view. Its colour is
        // chosen from the night-mode setting only here at inflation, so a later change of that
        // setting does not recolour it.
        viewDivider = findViewById(R.id.view_chatbar_input_line2);
        llChooseContainer = (LinearLayout) findViewById(R.id.view_chatbar_input_ll_choose);
        txtReply = (TextView) findViewById(R.id.view_chatbar_input_ll_choose_txt_reply);
        txtForward = (TextView) findViewById(R.id.view_chatbar_input_ll_choose_txt_forward);

        if (AppContext.getInstance().commonSetting.getNightMode()) {
            viewDivider.setBackgroundColor(Color.parseColor("#ff000000"));
        } else {
            viewDivider.setBackgroundColor(Color.parseColor("#ffc8d1d5"));
        }

        // The emoji toggle is a TextView drawn with an icon font loaded from the app's assets,
        // which is why it needs a custom typeface rather than an image.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/icomoon.ttf");
        txtEmojiIcon.setTypeface(tf);
        rlAttachmentContainer = (RelativeLayout) findViewById(R.id.view_chatbar_input_rl_attachmentContainer);
        // A staggered grid with one span laid out horizontally gives a single row of attachment
        // cells that scrolls sideways.
        attachRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        buttonForward.setOnClickListener(this);
        txtVoice.setOnClickListener(this);
        editText.setOnClickListener(this);
        txtImage.setOnClickListener(this);
        txtCamera.setOnClickListener(this);
        txtAttachment.setOnClickListener(this);
        txtEmojiIcon.setOnClickListener(this);
        txtReply.setOnClickListener(this);
        txtForward.setOnClickListener(this);
        llNameContainer.setOnClickListener(this);

        // Recorder callbacks: a finished recording is passed straight to the listener with its
        // file path and length, and closing the recorder returns the bar to keyboard mode before
        // telling the listener that the voice toggle changed.
        voiceRecorderView.onPressToSpeakBtnTouch(new ChatBarVoiceRecorderView.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                listener.onVoiceRecorderSuccess(voiceFilePath, voiceTimeLength);
            }

            @Override
            public void closeRecordingMode() {
                setModeKeyboard();
                if(listener != null) {
                    listener.onToggleVoiceBtnClicked();
                }
            }
        });

        // A View keeps only one click listener, so this replaces the registration made on editText
        // above, and taps on the text field reach onClickEditView rather than the edit branch of
        // onClick.
        setEditOnClickListener();
        addInputWatch();
    }

    /**
     * Registers a TextWatcher whose only job is to re-evaluate the send button after each edit.
     * Every call adds another watcher, and both init and setEditOnClickListener call it.
     */
    private void addInputWatch() {
        editText.addTextChangedListener(new TextWatcher() {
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

    /**
     * The send icon shows as enabled when there is typed text or at least one attachment. For
     * example, an empty field with one picture attached still gets the enabled icon and the
     * regular sans-serif face. The light face and disabled icon are used only when both are empty.
     */
    private void checkIsHasContent() {
        if ((editText.getText().toString().length() > 0) || hasAttachment()) {
            editText.setTypeface(Typeface.SANS_SERIF);
            buttonForward.setImageResource(R.mipmap.ic_bg_send_letter_mail);
        } else {
            editText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            buttonForward.setImageResource(R.mipmap.ic_bg_send_letter_mail_disable);
        }
    }

    private boolean hasAttachment() {
        return !ListUtils.isEmpty(recyclerList);
    }

    public void setChatBarVoiceRecorderTipsViewListener(ChatBarVoiceRecorderTipsView.OnRecorderTipViewListener listener) {
        if (voiceRecorderView != null) {
            voiceRecorderView.setChatBarVoiceRecorderTipsViewListener(listener);
        }
    }

    /**
     * Returns the live backing list rather than a copy, so changes made by the caller alter the
     * adapter's data without triggering a refresh.
     */
    public List<AttachmentModel> getPicContentList() {
        if (recyclerList != null) {
            return recyclerList;
        } else
            return null;
    }

    /**
     * Empties the strip and hides it together with the line under it. The send icon is not
     * re-evaluated here.
     */
    public void clearPicContentList() {
        if (recyclerList != null) {
            recyclerList.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            rlAttachmentContainer.setVisibility(GONE);
            viewBottomLine.setVisibility(GONE);
        }
    }

    /**
     * Sums sizes in the unit the FileUtils calls produce with argument 2. A model whose totalSize
     * is 0 is measured from the file at its path, and otherwise the stored byte count is
     * converted. A null list sums to 0.
     */
    private double getAllAttachmentSize(List<AttachmentModel> list) {
        double size = 0.0;
        if (list == null) {
            size = 0.0d;
        } else {
            for (AttachmentModel e : list) {
                if (e.totalSize == 0) {
                    // KB
                    size += FileUtils.getFileOrFilesSize(e.path, 2);
                } else {
                    // KB
                    size += FileUtils.formatFileSize(e.totalSize, 2);
                }
            }
        }
        return size;
    }

    /**
     * The Uri is resolved to a file path first. If no path can be resolved, nothing is added;
     * otherwise the add goes through the overload that measures the file size.
     */
    public void setFileByUri(Uri uri) {
        String path = FileUtils.getPathFromURI(getContext(), uri);
        if (!TextUtils.isEmpty(path)) {
            AttachmentModel model = new AttachmentModel();
            model.path = path;
            setFileByFilePath(model);
        }
    }

    /**
     * Forces the file cell type whatever the model had. totalSize is kept as given, so a 0 value
     * makes the size sum read the file at path.
     */
    public void setAttachmentByFilePath(AttachmentModel attachmentModel) {
        attachmentModel.type = ATTACHMENT_TYPE_FILE;
        recyclerList.add(attachmentModel);
        setAdapterDataAndScrollToLast();
    }

    /**
     * Models are added with whatever type and size they already carry, so callers must set type to
     * 0 or 1 for the adapter to pick a cell.
     */
    public void setAttachments(List<AttachmentModel> attachments) {
        recyclerList.addAll(attachments);
        setAdapterDataAndScrollToLast();
    }

    public List<String> getDeleteAttachmentIdList() {
        return deleteAttachmentIdList;
    }

    /**
     * The first call creates and attaches the adapter, which lays out the whole list. Later calls
     * notify a full change and scroll to the newest item at index count−1. The result of
     * isBeyondLimit is ignored here, so an over-limit item stays in the list and the user only
     * sees the toast.
     */
    private void setAdapterDataAndScrollToLast() {
        if (mAdapter == null) {
            mAdapter = new FileAdapter();
            attachRecycler.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
            attachRecycler.scrollToPosition(mAdapter.getItemCount()-1);
        }

        // The strip is shown only when something is in the list; hiding it again is left to the
        // delete handlers and clearPicContentList.
        if (recyclerList.size() > 0) {
            rlAttachmentContainer.setVisibility(VISIBLE);
            isBeyondLimit();
        }
        checkIsHasContent();
    }

    /**
     * Updates the count and size label, then compares the total with msgMaxSize. It returns true
     * and shows msgMaxDesc as a toast only when the total is strictly greater; an equal total
     * returns false.
     */
    public boolean isBeyondLimit() {
        boolean flag = true;
        double size = getAllAttachmentSize(recyclerList);
        // Plural text for more than one item, singular otherwise. The total is scaled by 1024 and
        // truncated to a long before formatting, e.g. 1.5 becomes 1536.
        if (recyclerList.size() > 1) {
            txtFileTotalSize.setText(String.format(getResources().getString(R.string.views_files_with), recyclerList.size(), FileUtils.formetFileSize((long) (size * 1024))));
        } else {
            txtFileTotalSize.setText(String.format(getResources().getString(R.string.views_file_with), recyclerList.size(), FileUtils.formetFileSize((long) (size * 1024))));
        }
        if (size > msgMaxSize) {
            ToastUtils.showShortToast(getContext(), msgMaxDesc);
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * No totalSize is set, so the size sum later measures the file at path. The model's type stays
     * at whatever AttachmentModel starts with.
     */
    public void setFileByFilePath(String path, String attid) {
        AttachmentModel model = new AttachmentModel();
        model.path = path;
        model.attachmentId = attid;
        recyclerList.add(model);
        setAdapterDataAndScrollToLast();
    }

    /**
     * java.io.File.length() gives 0 for a missing file, and a 0 totalSize makes
     * getAllAttachmentSize re-measure from the path later. Null models and empty paths are
     * silently ignored.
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
     * Photos get the picture cell (0) and every other file type gets the file cell (1), according
     * to AttachmentUtil's photo test on fileType.
     */
    public void setForwardPath(AttachmentModel attachmentModel) {
        if (AttachmentUtil.isPhotos(attachmentModel.fileType)) {
            attachmentModel.type = 0;
        } else {
            attachmentModel.type = 1;
        }
        recyclerList.add(attachmentModel);
        setAdapterDataAndScrollToLast();
    }

    /**
     * Swaps in an external text field and attaches the click handler and text watcher to it, so
     * the send-button logic follows the new field.
     */
    public void setEditText(EmojiEditText editText) {
        this.editText = editText;
        setEditOnClickListener();
    }

    public void clearEditText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The text is read and the field cleared before the listener runs. Clearing fires the
        // watcher, which resets the send icon unless attachments remain; attachments are not
        // removed here.
        if (id == R.id.view_chatbar_input_btn_send) {
            if (listener != null) {
                String s = editText.getText().toString();
                editText.setText("");
                listener.onSendBtnClicked(s);
            }

        } else if (id == R.id.view_chatbar_input_txt_voice) {
            // Voice mode hides the keyboard and input row first. A null voice-guide flag is
            // treated as first use and triggers the first-recording callback before the toggle
            // event.
            setModeVoice();
            if(AppContext.getInstance().commonSetting.getVoiceGuideFlag() == null) {
                if(listener != null) {
                    listener.onFirstRecordeVoiceMessage();
                }
            }

            if(listener != null) {
                listener.onToggleVoiceBtnClicked();
            }
        } else if (id == R.id.view_chatbar_input_edit) {
            if(listener != null) {
                listener.onEditTextClicked();
            }

        } else if (id == R.id.view_chatbar_input_txt_emoji) {
            if(listener != null) {
                listener.onToggleEmojiconClicked();
            }

        } else if (id == R.id.view_chatbar_input_txt_pic) {
            if(listener != null) {
                listener.onChoosePicFromAlblum();
            }
        } else if (id == R.id.view_chatbar_input_txt_camera) {
            if(listener != null) {
                listener.onChoosePicFromCamera();
            }
        } else if (id == R.id.view_chatbar_input_txt_attachment) {
            if(listener != null) {
                listener.onAttachment();
            }
        } else if (id == R.id.view_chatbar_input_ll_choose_txt_reply) {
            // Reply from the choose row posts analytics event 11 and asks for a reply that is not
            // reply-to-all.
            if (listener != null) {
                AnalyticsManager.getInstance().postEvent("sent.entrance", 11);
                if(listener != null) {
                    listener.onClickReply(editText.getText().toString(), false);
                }
            }
        } else if (id == R.id.view_chatbar_input_ll_choose_txt_forward) {
            // The forward event is posted to analytics even when no listener is set; only the
            // callback is guarded.
            AnalyticsManager.getInstance().postEvent("sent.entrance", 12);
            if(listener != null) {
                listener.onClickForward(editText.getText().toString());
            }
        } else if (id == R.id.view_chatbar_input_ll_nameContainer) {
            // Uses the same threshold as setCMTread: more than two contacts means reply-to-all.
            // For example, three contacts pass true and two pass false.
            AnalyticsManager.getInstance().postEvent("sent.entrance", 10);
            if(contactList.size() > 2) {
                listener.onClickReply(editText.getText().toString(), true);
            } else {
                listener.onClickReply(editText.getText().toString(), false);
            }
        }
    }

    public void setEmojiIconChoose() {
    }

    /**
     * The left button and the name container take turns: showing one hides the other.
     */
    public void setImageLeftVisibility(int visibility) {
        imgLeft.setVisibility(visibility);
        if (visibility == VISIBLE) {
            llNameContainer.setVisibility(GONE);
        } else {
            llNameContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Merges sender, to, cc and bcc into contactList. Each group is first removed and then
     * re-added, so contacts already present, compared by equals, are not duplicated. The list is
     * then passed through ContactUtil.getList and sorted before the label is built. A null thread
     * leaves every field unchanged.
     */
    public void setCMTread(CMThread cmTread) {
        if (cmTread != null) {
            cmThread = cmTread;
            if (contactList == null) {
                contactList = new ArrayList<>();
            }
            if (cmThread.from != null) {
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

            StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.send_To)+":");
            // With more than two contacts, every name is appended with a trailing comma, the hint
            // becomes reply-to-all and the left button opens the reply/forward choice row.
            // Otherwise only the sender's name is shown and the left button forwards directly with
            // analytics event 12.
            if (contactList.size() > 2) {
                for (CMContact e : contactList) {
                    builder.append(e.name+",");
                }
                imgLeft.setImageResource(R.mipmap.icon_reply_from);
                editText.setHint(getResources().getString(R.string.others_Reply_to_All));
                imgLeft.setOnClickListener(chooseClickListener);
            } else {
                if(cmTread.from != null) {
                    builder.append(cmTread.from.name);
                }
                editText.setHint(getResources().getString(R.string.views_Reply));
                imgLeft.setImageResource(R.mipmap.icon_forward_msg);
                imgLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.getInstance().postEvent("sent.entrance", 12);
                        if (listener != null) {
                            listener.onClickForward(editText.getText().toString());
                        }
                    }
                });
            }
            // Beyond three contacts a "more" suffix carries the surplus count. For example, five
            // contacts give 5 − 3 = 2, appended after all five names.
            if (contactList.size() > 3) {
                builder.append(String.format(getResources().getString(R.string.views_more), contactList.size() - 3));
            }
            txtName.setText(builder.toString());
        }
    }

    public void setEmojiIconNormal() {
    }

    /**
     * Taps on the field go to onClickEditView. Each call also adds another text watcher through
     * addInputWatch.
     */
    private void setEditOnClickListener() {
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickEditView();
                }
            }
        });
        addInputWatch();
    }

    /**
     * Opens the reply/forward choice row in place of the text field and installs
     * closeChooseClickListener on the left button. The two listeners swap each other in, so taps
     * alternate between the two states.
     */
    private OnClickListener chooseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            imgLeft.setImageResource(R.mipmap.ic_close_voice_mode);
            editText.setVisibility(GONE);
            llChooseContainer.setVisibility(VISIBLE);
            imgLeft.setOnClickListener(closeChooseClickListener);
        }
    };
    /**
     * Restores the text field and hides the choice row, then reinstalls chooseClickListener so
     * that the next tap opens the row again.
     */
    private OnClickListener closeChooseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            editText.setVisibility(VISIBLE);
            imgLeft.setImageResource(R.mipmap.icon_reply_from);
            llChooseContainer.setVisibility(GONE);
            imgLeft.setOnClickListener(chooseClickListener);
        }
    };

    /**
     * Hides the keyboard and every part of the text bar, including the attachment strip, so that
     * only the recorder is visible.
     */
    protected void setModeVoice() {
        hideKeyboard();
        voiceRecorderView.setVisibility(VISIBLE);
        rlAttachmentContainer.setVisibility(GONE);
        viewBottomLine.setVisibility(GONE);
        llInputLayout.setVisibility(GONE);
        flexLayout.setVisibility(GONE);
    }

    /**
     * Brings the strip back only when attachments exist, and the text row only when
     * needInputLayout allows it. The bottom line hidden in voice mode is not shown again here.
     */
    protected void setModeKeyboard() {
        voiceRecorderView.setVisibility(GONE);
        if (!ListUtils.isEmpty(recyclerList)) {
            rlAttachmentContainer.setVisibility(VISIBLE);
        }
        setInputLayoutVisibility();
        flexLayout.setVisibility(VISIBLE);
    }

    /**
     * Inserts at the cursor position taken from the selection start, not at the end of the text,
     * and then leaves voice mode if it was active.
     */
    @Override
    public void onTextInsert(CharSequence text) {
        int start = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        editable.insert(start, text);
        setModeKeyboard();
    }

    @Override
    public EmojiEditText getEditText() {
        return editText;
    }

    /**
     * Adapter over the outer recyclerList. It reads the list live and removes items itself from
     * its delete buttons, so positions are taken from the holder at click time.
     */
    class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    holder = new MyPicViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_message_pic_editable, parent, false));
                    break;
                case 1:
                    holder = new MyFileViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_message_file_editable, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return recyclerList.get(position).type;
        }

        /**
         * Picture cells prefer the thumbnail and then the file path, falling back to the Uri only
         * when path is null. File cells show the suffix, the title and an icon chosen from the
         * suffix.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    if (TextUtils.isEmpty(recyclerList.get(position).thumbNail)) {
                        if(recyclerList.get(position).path == null) {
                            ImageCache.setImageView(((MyPicViewHolder) holder).image, recyclerList.get(position).uri, 0);
                        } else  {
                            ImageCache.setImageView(((MyPicViewHolder) holder).image, recyclerList.get(position).path, 0);
                        }
                    } else {
                        ImageCache.setImageView(((MyPicViewHolder) holder).image, recyclerList.get(position).thumbNail, 0);
                    }
                    ((MyPicViewHolder) holder).image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the image browser with the whole list and the holder's current
                            // position, which stays correct after earlier items have been deleted.
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), recyclerList, holder.getAdapterPosition(), false));
                        }
                    });
                    ((MyPicViewHolder) holder).imgDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(deleteAttachmentIdList == null) {
                                deleteAttachmentIdList = new ArrayList<>();
                            }
                            // The position is read at click time because bound positions go stale
                            // after removals; NO_POSITION means the holder is no longer attached
                            // to an item, so the click is ignored.
                            final int p = holder.getAdapterPosition();
                            if (p == RecyclerView.NO_POSITION) {
                                return;
                            }
                            deleteAttachmentIdList.add(recyclerList.get(p).attachmentId);
                            recyclerList.remove(p);
                            notifyDataSetChanged();

                            // When the last item is removed, the strip and its line are hidden,
                            // matching the state after clearPicContentList.
                            if (recyclerList.size() == 0) {
                                rlAttachmentContainer.setVisibility(View.GONE);
                                viewBottomLine.setVisibility(GONE);
                            }

                            checkIsHasContent();
                            isBeyondLimit();
                        }
                    });
                    break;
                case 1:
                    ((MyFileViewHolder) holder).txtType.setText(recyclerList.get(position).suffixType);
                    ((MyFileViewHolder) holder).txtTitle.setText(recyclerList.get(position).title);
                    ((MyFileViewHolder) holder).imgType.setImageResource(FileTypeUtils.getFileTypeIcon(recyclerList.get(position).suffixType));
                    ((MyFileViewHolder) holder).imgDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(deleteAttachmentIdList == null) {
                                deleteAttachmentIdList = new ArrayList<>();
                            }
                            // Same removal path as for picture cells: record the id, remove the
                            // item, refresh, and hide the strip when it becomes empty.
                            final int p = holder.getAdapterPosition();
                            if (p == RecyclerView.NO_POSITION) {
                                return;
                            }
                            deleteAttachmentIdList.add(recyclerList.get(p).attachmentId);

                            recyclerList.remove(p);
                            notifyDataSetChanged();

                            if (recyclerList.size() == 0) {
                                rlAttachmentContainer.setVisibility(View.GONE);
                                viewBottomLine.setVisibility(GONE);
                            }
                            isBeyondLimit();
                            checkIsHasContent();
                        }
                    });
                    ((MyFileViewHolder) holder).rlContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int p = holder.getAdapterPosition();
                            // The download target is the model's own path, so after a successful
                            // download the next tap finds the file and opens it. The download
                            // itself does not open the file.
                            final File file = new File(recyclerList.get(p).path);
                            if (file.exists()) {
                                FileUtils.openFile(file, (Activity) getContext());
                            } else {
                                // Toasts are posted through runOnMainThread so that they run on
                                // the UI thread whichever thread the click or network callback
                                // arrives on.
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), getResources().getString(R.string.message_start_loading));
                                    }
                                });

                                // Not on disk yet: download it into the expected path
                                AttachmentApi.downloadAttachment(recyclerList.get(p).attachmentId, recyclerList.get(p).authToken, new HttpFileListener() {
                                    @Override
                                    public void onProgress(long current_pos, long total_size, boolean done) {

                                    }

                                    @Override
                                    public void onResponse(long size, InputStream content, RequestParams requestParams) {
                                        // The response stream is copied into the target file.
                                        // Success and copy failure each get their own toast, and a
                                        // network failure gives the same toast as a copy failure.
                                        if (FileUtils.copyToFile(content, file)) {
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

                                    @Override
                                    public void onFailure(int responseCode, String message, HttpResponse result, RequestParams requestParams) {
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
            }
        }

        @Override
        public int getItemCount() {
            return recyclerList.size();
        }

        /**
         * Holder for file cells: delete button, type label, title, type icon and the clickable
         * container.
         */
        class MyFileViewHolder extends RecyclerView.ViewHolder {
            ImageView imgDelete;
            TextView txtType;
            TextView txtTitle;
            ImageView imgType;
            RelativeLayout rlContainer;

            public MyFileViewHolder(View view) {
                super(view);
                imgDelete = (ImageView) view.findViewById(R.id.view_item_message_file_editable_edit_image_delete);
                txtType = (TextView) view.findViewById(R.id.view_item_message_file_editable_txt_type);
                txtTitle = (TextView) view.findViewById(R.id.view_item_message_file_editable_txt_title);
                imgType = (ImageView) view.findViewById(R.id.view_item_message_file_editable_edit_image_type);
                rlContainer = (RelativeLayout) view.findViewById(R.id.view_item_message_file_editable_rl_container);
            }
        }

        /**
         * Holder for picture cells: the preview image and its delete button.
         */
        class MyPicViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView imgDelete;

            public MyPicViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.view_item_message_pic_editable_edit_image);
                imgDelete = (ImageView) view.findViewById(R.id.view_item_message_pic_editable_edit_image_delete);
            }
        }
    }
}
