/*
 * Compose screen for writing a new email, replying, replying to all or forwarding, with To, Cc and
 * Bcc recipient boxes, a subject, a body, attachments and a quoted original. Intent extras are
 * read in initBundleExtra, the sender account is chosen and stored as the title view's tag in
 * initTitle, and initData fills recipients, subject, body, draft and attachments from those extras
 * and wires up the contact search, input toolbar and popups. The title tag records the selected
 * sender, and initData, send, createCameraFile and onBackPressed read it back. send builds and
 * dispatches the message and updates the local message and thread stores, while onBackPressed
 * offers to keep unsent input as a draft that initData can restore. Broadcasts close the screen
 * after a send and refresh the quoted original once it has been fetched.
 */
package com.belrador.letterchat.ui.activities.send;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuInflater;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.filebrowser.FileMainActivity;
import com.example.emoji_library.EmojiEditText;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.api.MessageListApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMMessageDetail;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.SignatureModel;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.model.EditEmailDraft;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.contact.search.KeyboardSearchListener;
import com.belrador.letterchat.ui.activities.contact.search.SearchSupport;
import com.belrador.letterchat.ui.activities.contact.search.ViewModelConvertUtil;
import com.belrador.letterchat.ui.activities.message.EmailMemberEditActivity;
import com.belrador.letterchat.ui.activities.message.ResizeLinearLayout;
import com.belrador.letterchat.ui.activities.message.ResizeRelativeLayout;
import com.belrador.letterchat.ui.activities.photobrowser.compress.CompressPhotoActivity;
import com.belrador.letterchat.ui.activities.setting.signature.SignatureLayout;
import com.belrador.letterchat.ui.layout.FlexBoxInputEmailView;
import com.belrador.letterchat.ui.popupwindow.AccountPopupWindow;
import com.belrador.letterchat.ui.popupwindow.OnOptionClickListener;
import com.belrador.letterchat.ui.popupwindow.SuggestionWindow;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.ui.utils.ChooseImageUtils;
import com.belrador.letterchat.ui.views.MessageListVoiceGuideFragment;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;
import com.belrador.letterchat.ui.views.chatbar.ChatInputToolBar;
import com.belrador.letterchat.utils.LogUtils;
import com.belrador.letterchat.utils.ScreenUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpListener;

public class EmailEditActivity extends BaseActivity {

    /**
     * Values of the "type" extra. FEEDBACK, SHARE_OUTSIDE and RECOMMEND choose how initBundleExtra
     * and initData prefill the screen, and FEEDBACK and RECOMMEND also change how it closes in
     * onReceive and onActivityResult.
     */
    private static final String EMAIL_ADDRESS_OUTSIDE = "EMAIL_ADDRESS_OUTSIDE";
    private static final String SHARE_OUTSIDE = "SHARE_OUTSIDE";
    private static final String FEEDBACK = "FEEDBACK";
    private static final String RECOMMEND = "RECOMMEND";

    public static final int REQUEST_CODE = 10001;
    /**
     * Wrapper for quoted bodies that are only a fragment. The viewport blocks user scaling, and
     * the img rule shrinks wide images to the view width while keeping their aspect ratio.
     * HTML_HEAD1 closes the document again.
     */
    private static final String HTML_HEAD="<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
    private static final String HTML_HEAD1="</body></html>";
    /**
     * Markers that getHtmlData searches for. A body containing either one is loaded as it is
     * instead of being wrapped. The match is case-sensitive, so a body with only "<HTML>" still
     * gets wrapped.
     */
    private static final String HTML_5_HEAD_TAG = "<style>";
    private static final String HTML_HEAD_TAG = "<html>";

    /**
     * The message being replied to or forwarded, taken from the "item" extra; null for a new
     * email. Its presence, together with the "type" extra, selects the reply or forward path in
     * both initData and send.
     */
    CMMessage mMessage;
    /**
     * Id of the original whose full text is quoted, taken from the "id" extra. setQuote does
     * nothing while it is empty, and onReceive compares broadcast ids against it.
     */
    String quoteMsgId;
    /**
     * Prefilled subject and body set in initBundleExtra; initData applies each one only when it is
     * non-empty.
     */
    String tmpSubject,tmpContent;

    /**
     * The recipient box the user last typed into. Each box's TextWatcher sets it before searching,
     * and the suggestion popup is shown under it and adds picked contacts to it.
     */
    public FlexBoxInputEmailView currentEmailBoxView;
    /**
     * Full text of the quoted original, either read from storage or freshly fetched; updateContent
     * displays it.
     */
    CMMessageDetail messageDetail;
    FlexBoxInputEmailView toView, ccView, bccView;

    /**
     * title
     */
    TextView titleView;

    /**
     * AccountPopupWindow
     */
    AccountPopupWindow accountWindow;
    /**
     * Drop-down of contacts matching the text typed in a recipient box, filled from searchSupport
     * results.
     */
    SuggestionWindow suggestionWindow;

    /**
     * content
     */

    EmojiEditText subjectView, contendView;
    /**
     * Matches typed text against the contact list loaded in initData and reports matches through
     * KeyboardSearchListener.
     */
    SearchSupport searchSupport;

    /**
     * inputBox
     */
    ChatInputToolBar inputBox;
    /**
     * True while the emoji or attachment panel should stay open. The keyboard listener removes the
     * panel only when both this and isShowKeyBoard are false.
     */
    private boolean isShowEmoji = false;
    /**
     * Keyboard visibility as last measured by the root layout's soft keyboard listener.
     */
    private boolean isShowKeyBoard = false;

    private ResizeLinearLayout rlRootView;

    /**
     * File the camera is asked to write into. Request code 2 in onActivityResult checks this same
     * file.
     */
    File fileCamera;
    /**
     * Attachment handed over by startForwardIntent; it is added to the toolbar once the toolbar
     * has initialised.
     */
    private AttachmentModel forwardAttachment;
    /**
     * Local file resolved from a shared "uri" in the SHARE_OUTSIDE case. It stays null when no
     * path can be resolved.
     */
    private File outSideFile;
    ScrollView scrollView;
    View darkView;
    SignatureLayout signatureLayout;

    RelativeLayout webLayout;
    WebView webView;
    /**
     * Attachments and body text passed in through the "attachment" and "content" extras. The body
     * text replaces any other prefilled body.
     */
    private List<AttachmentModel> fromOutAttachmentList;
    private String fromOutContent;

    /**
     * Set from the boolean "from" extra. It enables restoring the saved draft in initData, saving
     * or discarding it in onBackPressed, and deleting it after a send.
     */
    private boolean needDraft;
    private boolean fromPush = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_email_edit;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The emoji panel is detached whenever the screen pauses. isShowEmoji is reset so that the
        // keyboard listener does not treat the panel as still open.
        inputBox.removeEmojiView();
        isShowEmoji = false;
    }

    @Override
    protected void initBundleExtra() {
        needDraft = getIntent().getBooleanExtra("from",false);
        // A recommendation opens the recipient picker right away with the To request code. If the
        // picker returns anything other than RESULT_OK, onActivityResult finishes this screen. In
        // this branch the original message, the forwarded attachment and the push flag are not
        // read.
        if(RECOMMEND.equals(getIntent().getStringExtra("type"))){
            tmpSubject = getString(R.string.subject_recommend);
            tmpContent = getString(R.string.content_recommend);
            startSearchActivity(100);
        }else {
            if(FEEDBACK.equals(getIntent().getStringExtra("type"))){
                tmpSubject = getString(R.string.subject_feedback);
                tmpContent = getString(R.string.content_feedback);
                // Writing the feedback mailbox into the intent's "email" extra makes initData add
                // it to the To box later.
                getIntent().putExtra("email",getString(R.string.mailbox_feedback));
            }else if(SHARE_OUTSIDE.equals(getIntent().getStringExtra("type"))){
                // A shared item arrives as a content URI. Only a URI that FileUtils can turn into
                // a non-empty path becomes outSideFile, which initData attaches after the toolbar
                // has initialised.
                Uri uriFromOutside = getIntent().getParcelableExtra("uri");
                if (uriFromOutside != null) {
                        String path = FileUtils.getPathFromURI(this, uriFromOutside);
                        if(!TextUtils.isEmpty(path)){
                            outSideFile = new File(path);
                        }
                }
                // The shared subject and shared text replace the prefills only when they are
                // non-empty.
                if(!TextUtils.isEmpty(getIntent().getStringExtra(Intent.EXTRA_SUBJECT))) {
                    tmpSubject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
                }
                if(!TextUtils.isEmpty(getIntent().getStringExtra(Intent.EXTRA_TEXT)))
                    tmpContent = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            }else if(EMAIL_ADDRESS_OUTSIDE.equals("type")){

            }
            // These extras are read for every type except RECOMMEND. A null "item" means the
            // screen composes a fresh email.
            mMessage = (CMMessage) getIntent().getSerializableExtra("item");
            forwardAttachment = (AttachmentModel) getIntent().getSerializableExtra("attachment_forward");
            fromPush = getIntent().getBooleanExtra("from_push",false);
        }
    }

    /**
     * Opens the compose screen with one attachment to forward. No type or message is set, so
     * initData takes the new-email path, and the attachment is added once the input toolbar
     * reports that it has initialised.
     */
    public static void startForwardIntent(Context context,AttachmentModel attachment){
        Intent intent = new Intent(context, EmailEditActivity.class);
        intent.putExtra("attachment_forward",attachment);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle(final NavBarView navBarView) {

        // Styles the title as a tappable account selector, with a drop-down arrow drawn to the
        // right of the text.
        titleView = navBarView.getTitleView();
        titleView.setTextColor(getResources().getColor(R.color.color_a));
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_nav_bar_arrow_dark);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_2));
        titleView.setPadding(0, DipPixUtil.dip2px(this, 3), 0, 0);
        drawable.setBounds(0, DipPixUtil.dip2px(this, 14), drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        setBackPressed();

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title opens the account list, with the account currently stored in
                // the title's tag marked as selected.
                if (!accountWindow.isShowing()) {

                    accountWindow.setSelectedItem((CMAccount) v.getTag());
                    accountWindow.showAsDropDown(navBarView, 0, 0);
                }
            }
        });
        // Replies and forwards use the account that owns the original message. Otherwise the
        // current account is used, falling back to the first account in the list.
        CMAccount account;
        if (mMessage != null) {
            account = AccountCenter.getInstance().getAccountByMailbox(mMessage.accountId);
        } else {
            account = AccountCenter.getInstance().getCurrentAccount();
            if (account == null) {
                account = AccountCenter.getInstance().getAccountList().get(0);
                if (account == null && AccountCenter.getInstance().hasAccount()) {
                    account = AccountCenter.getInstance().getAccountList().get(0);
                }
            }
        }

        // The tag is where this screen keeps the chosen sender; initData, send, createCameraFile
        // and onBackPressed all read the account back from it.
        titleView.setTag(account);
        titleView.setText(account.mailbox);

        accountWindow = new AccountPopupWindow(this, titleView, null, true);
        accountWindow.setDataList(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
        accountWindow.setSelectedItem(account);
        accountWindow.setOnOptionClickListener(new OnOptionClickListener<CMAccount>() {
            @Override
            public void onOptionClick(CMAccount item, int position) {
                // Picking an account with an invalid token only shows a warning; the account is
                // still selected, and send refuses to send with it. A switch updates the size
                // limit, title text, tag, toolbar account and signature together so that they stay
                // consistent.
                if(!item.isValid){
                    ToastUtils.showShortToast(EmailEditActivity.this,getString(R.string.token_fail));
                }
                inputBox.setMaxMsgSizeInfo(item.maxMsgSizeInKb,item.maxMsgSizeInKbDesc);
                accountWindow.hide();
                titleView.setText(item.mailbox);
                titleView.setTag(item);
                inputBox.setAccount(item.mailbox);
                signatureLayout.setSignature(item.mailbox);
            }
        });

        navBarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                NavBarMenuInflater.inflate(EmailEditActivity.this, R.menu.menu_email_edit, menu);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                // Only the send item is handled, and every selection returns false.
                int id = item.getItemId();
                if (id == R.id.action_email_send) {
                    send();
                }
                return false;
            }
        });

    }

    @Override
    protected void findViewById() {
        toView = (FlexBoxInputEmailView) findViewById(R.id.layout_email_edit_to);
        ccView = (FlexBoxInputEmailView) findViewById(R.id.layout_email_edit_cc);
        bccView = (FlexBoxInputEmailView) findViewById(R.id.layout_email_edit_bcc);

        subjectView = (EmojiEditText) findViewById(R.id.layout_email_edit_input_view);
        signatureLayout = (SignatureLayout) findViewById(R.id.layout_email_signature_layout);
        contendView = (EmojiEditText) findViewById(R.id.layout_email_edit_content);
        inputBox = (ChatInputToolBar) findViewById(R.id.layout_email_edit_input_box);
        rlRootView = (ResizeLinearLayout) findViewById(R.id.activity_email_edit_rl_root);
        webView = (WebView)findViewById(R.id.layout_message_edit_webView);
        webLayout = (RelativeLayout)findView(R.id.layout_message_edit_webView_layout);
        darkView = findView(R.id.layout_message_edit_dark_view);

        // Each layout resize re-measures whether the soft keyboard is shown and syncs the toolbar
        // with the result. When the keyboard appears, the emoji view is attached if needed and
        // made visible. When the keyboard is gone and no panel was requested, the emoji view is
        // removed.
        rlRootView.setSoftKeyboardListener(new ResizeRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSoftKeyboardChange() {
                isShowKeyBoard = ScreenUtils.isSoftKeyboardShow(EmailEditActivity.this,rlRootView);
                inputBox.setKeyBoardVisible(isShowKeyBoard);
                inputBox.setEmojiIconState(isShowKeyBoard);
                if (isShowKeyBoard) {
                    if(inputBox.getEmojiViewParent() == null) {
                        inputBox.setEmojiViewVisible();
                        inputBox.addEmojiView();
                    } else{
                        inputBox.setEmojiViewVisible();
                    }
                } else {
                    if(!isShowEmoji){
                        if(inputBox.getEmojiViewParent() == null){
                        }
                    }
                }
                if(! isShowKeyBoard && !isShowEmoji){
                    inputBox.removeEmojiView();
                    isShowEmoji = false;
                }
            }
        });
        scrollView = (ScrollView)findViewById(R.id.layout_email_edit_scroll);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A single address from the "email" extra, as set for feedback or by a mailto link,
        // becomes the first To entry. An address not found among the contacts becomes a
        // StrangerContact, and focus moves to the body.
        String email = getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(email)) {

            CMContact contact = ContactCenter.getInstance().getContactByEmail(email);
            if (contact == null) {
                contact = new StrangerContact(email);
            }
            contendView.requestFocus();
            toView.addItemView(contact);
        }

        String type = getIntent().getStringExtra("type");

        fromOutAttachmentList = (List<AttachmentModel>)getIntent().getSerializableExtra("attachment");
        fromOutContent = getIntent().getStringExtra("content");

        // Reply-all puts the original sender, the original Cc list and every To address except
        // this account's own into the To box, and puts the original Bcc into the Bcc box. For
        // example, an original from a, to [me, b], cc [c], with account me, puts a, c and b into
        // To. The own-address check is case-sensitive.
        if (mMessage != null && "REPLY_ALL".equals(type)) {
            List<CMContact> toAllTmp = new ArrayList<>();
            List<CMContact> ccAllTmp = new ArrayList<>();
            if (mMessage.from != null)
                toAllTmp.add(mMessage.from);

            if(mMessage.cc != null)
                ccAllTmp.addAll(mMessage.cc);

            if(mMessage.to != null){
                for (CMContact contact: mMessage.to){
                    if(!contact.email.equals(mMessage.accountId))
                        ccAllTmp.add(contact);
                }
            }
            quoteMsgId = getIntent().getStringExtra("id");
            toView.putItem(mMessage.from);
            toView.putItem(ccAllTmp);
            bccView.putItem(mMessage.bcc);
            subjectView.setText(mMessage.subject);
            setQuote();
        } else if (mMessage != null && "REPLY".equals(type)) {
            quoteMsgId = getIntent().getStringExtra("id");
            // When the original was sent from the selected account, the reply goes to that
            // message's To list; otherwise it goes to the original sender. This address check
            // ignores case, so ME@x and me@x match.
            CMAccount account = (CMAccount) titleView.getTag();

            if(account !=null && mMessage.from != null && mMessage.from.email.equalsIgnoreCase(account.mailbox)){
                toView.putItem(mMessage.to);
            }else{
                toView.putItem(mMessage.from);
            }
            subjectView.setText(mMessage.subject);
            setQuote();
        } else if (mMessage != null && "FORWARD".equals(type)) {
            quoteMsgId = getIntent().getStringExtra("id");
            // Forwarding prefixes the subject with the localised forward marker and copies no
            // recipients.
            subjectView.setText(getResources().getString(R.string.send_Fwd) + mMessage.subject);
            setQuote();
        }

        toView.setLabel(getResources().getString(R.string.send_To) + ":");
        ccView.setLabel(getResources().getString(R.string.send_Cc) + ":");
        bccView.setLabel(getResources().getString(R.string.send_Bcc) + ":");
        final CMAccount account = (CMAccount) titleView.getTag();
        signatureLayout.setSignature(account.mailbox);
        // Cc and Bcc start hidden; the arrow on the To box reveals them through
        // toMoreViewListener.
        ccView.setVisibility(View.GONE);
        bccView.setVisibility(View.GONE);
        toView.setMoreView(R.mipmap.icon_edit_arrow_down, toMoreViewListener);

        // Each add button opens the member picker with its own request code, which
        // onActivityResult maps back to the matching box: 100 for To, 101 for Cc and 102 for Bcc.
        toView.setAddButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearchActivity(100);
            }
        });
        ccView.setAddButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearchActivity(101);
            }
        });
        bccView.setAddButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearchActivity(102);
            }
        });

        // Prefills apply after the reply and forward setup, so a non-empty tmpSubject overrides
        // the subject set above.
        if(!TextUtils.isEmpty(tmpSubject)){
            subjectView.setText(tmpSubject);
        }

        if(!TextUtils.isEmpty(tmpContent)){
            // For feedback the preset text is only a hint, so the body stays empty until the user
            // types.
            if(FEEDBACK.equals(getIntent().getStringExtra("type"))) {
                contendView.setHint(tmpContent);
            } else {
                contendView.setText(tmpContent);
            }
        }
        // This runs after the tmpContent step, so text from the "content" extra wins over it.
        if(!TextUtils.isEmpty(fromOutContent)){
            contendView.setText(fromOutContent);
        }

        subjectView.setOnFocusChangeListener(onFocusChangeListener);
        contendView.setOnFocusChangeListener(onFocusChangeListener);
        List<CMContact> toList = null;
        List<CMContact> ccList = null;
        List<CMContact> bccList = null;
        // Recipient lists passed as extras are added on top of any recipients already placed. The
        // keys are "email_to", "email_cc" and "bcc".
        toList = (List<CMContact>) getIntent().getSerializableExtra("email_to");
        ccList = (List<CMContact>) getIntent().getSerializableExtra("email_cc");
        bccList = (List<CMContact>) getIntent().getSerializableExtra("bcc");
        if (toList != null) {
            toView.putItem(toList);
        }
        if (ccList != null) {
            ccView.putItem(ccList);
        }
        if (bccList != null) {
            bccView.putItem(bccList);
        }

        inputBox.setAccount(account.mailbox);
        // Attachments can only be added once the toolbar reports that it has initialised. The
        // forwarded, shared, original and passed-in attachments are therefore all added inside
        // initSucceed, in that order, after the size limit of the account read from the title tag
        // has been applied.
        inputBox.init(new ChatInputToolBar.inputbarInitListener() {
            @Override
            public void initSucceed() {

                inputBox.setMaxMsgSizeInfo(account.maxMsgSizeInKb,account.maxMsgSizeInKbDesc);
                if (forwardAttachment != null) {
                        inputBox.setForwardPath(forwardAttachment);
                }

                if(outSideFile !=null){
                    AttachmentModel outSideModel = new AttachmentModel();
                    outSideModel.path = outSideFile.getAbsolutePath();
                    outSideModel.title = outSideFile.getName();
                    outSideModel.suffixType = FileUtils.getFileSuffix(outSideFile.getAbsolutePath());
                    inputBox.setAttachmentByFilePath(outSideModel);
                }

                inputBox.setEditTextView(contendView);
                setOriginFileListToRecyclerView();
                if(fromOutAttachmentList != null){
                    inputBox.setAttachments(fromOutAttachmentList);
                }

            }

        });

        // Menu callbacks from the input toolbar. onSendMessage, onVoiceRecorderSuccess,
        // onClickReply and onClickForward are left empty on this screen.
        inputBox.setChatInputMenuListener(new ChatInputToolBar.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
            }

            @Override
            public void onChoosePicFromAlblum() {
                ChooseImageUtils.selectPicFromLocal(EmailEditActivity.this);
            }

            @Override
            public void onChoosePicFromCamera() {
                // The camera writes into a fresh file under the current account's camera path, and
                // the result arrives in onActivityResult.
                ChooseImageUtils.selectPicFromCamera(EmailEditActivity.this, createCameraFile());
            }

            @Override
            public void onVoiceRecorderSuccess(String voiceFilePath, int voiceTimeLength) {
            }

            @Override
            public void onAttachment() {
                Intent intent = new Intent(EmailEditActivity.this, FileMainActivity.class);
                // Request code 300 returns the chosen File in the "file" extra.
                startActivityForResult(intent, 300);
            }

            @Override
            public void onFirstRecordeVoiceMessage() {
                // After the voice guide fragment is added, the voice-guide flag is stored in the
                // common settings.
                getSupportFragmentManager().beginTransaction().add(R.id.activity_base_layout, new MessageListVoiceGuideFragment()).commitAllowingStateLoss();
                AppContext.getInstance().commonSetting.setVoiceGuideFlag();
            }

            @Override
            public void setOnEmojiListener() {
                // The emoji button toggles between the keyboard and the emoji panel. With the
                // keyboard up, it hides the keyboard and shows emojis. With no panel attached, it
                // attaches one in emoji mode. With emojis already showing, it brings the keyboard
                // back. Otherwise it switches the attached panel to emoji mode. isShowEmoji marks
                // that the panel should survive the keyboard closing.
                if (isShowKeyBoard) {
                    hideKeyboard();
                    inputBox.switchEmojiMode();
                    isShowEmoji = true;
                } else if(inputBox.getEmojiViewParent() == null){
                    inputBox.addEmojiView();
                    isShowEmoji = true;
                    inputBox.switchEmojiMode();
                } else if(inputBox.isEmojiMode()) {
                    inputBox.showKeyBoard();
                }else {
                    isShowEmoji = true;
                    inputBox.switchEmojiMode();
                }


            }

            @Override
            public void onClickEditView() {
                // Tapping the text field clears isShowEmoji, so the panel is removed once the
                // keyboard hides.
                isShowEmoji = false;
            }

            @Override
            public void onClickReply(String content, boolean isReplyAll) {

            }

            @Override
            public void onClickForward(String content) {

            }

            @Override
            public void onClickExpandAddAttachment() {
                // Works like the emoji button but for the attachment panel. The one difference is
                // that a tap while already in attachment mode removes the panel instead of showing
                // the keyboard.
                if (isShowKeyBoard) {
                    hideKeyboard();
                    inputBox.switchAttachmentMode();
                    isShowEmoji = true;
                } else if(inputBox.getEmojiViewParent() == null){
                    inputBox.addEmojiView();
                    isShowEmoji = true;
                    inputBox.switchAttachmentMode();
                } else if(inputBox.isAttachmentMode()) {
                    inputBox.removeEmojiView();
                    isShowEmoji = false;
                }else {
                    isShowEmoji = true;
                    inputBox.switchAttachmentMode();
                }
            }

        });



        // Each recipient box records itself as currentEmailBoxView before searching, so
        // suggestions appear under, and are added to, the box being typed in.
        toView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentEmailBoxView = toView;
                searchSupport.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ccView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentEmailBoxView = ccView;
                searchSupport.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bccView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentEmailBoxView = bccView;
                searchSupport.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The search source is the contact list from ContactCenter, converted into view models.
        searchSupport = new SearchSupport();
        searchSupport.setSourceList(ViewModelConvertUtil.convert(ContactCenter.getInstance().getContactList()));
        searchSupport.setListener(new KeyboardSearchListener() {
            @Override
            public void onSearchResult(final List<ContactItemViewModel> data, boolean noResult,String content) {
                // Results are applied inside runOnUiThread. A non-empty result shows the popup
                // under the active box if it is not already showing, replaces its rows and scrolls
                // to that box's edit field. An empty result hides the popup.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.size() > 0) {
                            if (!suggestionWindow.isShowing()) {
                                suggestionWindow.showAsDropDown(currentEmailBoxView, 0, 0);
                            } 
                            suggestionWindow.setDataList(data);
                            float getY = currentEmailBoxView.getEditView().getY();
                            scrollView.smoothScrollTo(0,(int)getY);
                        } else {
                            suggestionWindow.hide();
                        }
                    }
                });
            }
        });

        // The anchor given to the constructor is whatever currentEmailBoxView holds at this
        // moment. Each later show positions the drop-down under the box passed to showAsDropDown.
        suggestionWindow = new SuggestionWindow(this, currentEmailBoxView, null, false);
        suggestionWindow.setDataList(null);
        suggestionWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A picked row is looked up again by email in ContactCenter and added to the
                // active box, and the text typed in that box is then cleared.
                ContactItemViewModel item = (ContactItemViewModel) v.getTag();
                suggestionWindow.hide();
                currentEmailBoxView.putItem(ContactCenter.getInstance().getContactByEmail(item.email));
                currentEmailBoxView.setEditViewEmpty();

            }
        });
        // For replies, the To box's more arrow is shown pressed, and the body receives focus in a
        // Runnable posted to the view's queue. A NEW type instead hides the keyboard from a posted
        // Runnable.
        if (mMessage != null && ("REPLY_ALL".equals(getIntent().getStringExtra("type")) || "REPLY".equals(getIntent().getStringExtra("type")))) {
            toView.getMoreView().setPressed(true);
            toView.post(new Runnable() {
                @Override
                public void run() {
                    contendView.requestFocus();
                }
            });
        }else if ("NEW".equals(type)){
            toView.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtil.hideInputMethod(EmailEditActivity.this);
                }
            });
        }

        if(needDraft){
            // Draft restore runs last, so its recipients are added to any already placed, and its
            // non-empty subject and body replace the prefills. Each address resolves to a saved
            // contact first, then to a cached stranger, and finally to a new StrangerContact.
            EditEmailDraft draft = AppContext.getInstance().commonSetting.getDraft();
            if(draft != null){
                if(draft.to.size() > 0){
                    for(String toEmail : draft.to){
                        CMContact contact = ContactCenter.getInstance().getContactByEmail(toEmail);
                        if(contact == null){
                            contact = ContactCenter.getInstance().getStrangerContactByEmail(toEmail);
                            if (contact == null) {
                                contact = new StrangerContact(toEmail);
                            }
                        }
                        toView.addItemView(contact);
                    }
                }
                if(draft.cc.size() > 0){
                    for(String toEmail : draft.cc){
                        CMContact contact = ContactCenter.getInstance().getContactByEmail(toEmail);
                        if(contact == null){
                            contact = ContactCenter.getInstance().getStrangerContactByEmail(toEmail);
                            if (contact == null) {
                                contact = new StrangerContact(toEmail);
                            }
                        }
                        ccView.addItemView(contact);
                    }
                }
                if(draft.bcc.size() > 0){
                    for(String toEmail : draft.bcc){
                        CMContact contact = ContactCenter.getInstance().getContactByEmail(toEmail);
                        if(contact == null){
                            contact = ContactCenter.getInstance().getStrangerContactByEmail(toEmail);
                            if (contact == null) {
                                contact = new StrangerContact(toEmail);
                            }
                        }
                        bccView.addItemView(contact);
                    }
                }
                if(!TextUtils.isEmpty(draft.subject)){
                    subjectView.setText(draft.subject);
                }
                if(!TextUtils.isEmpty(draft.content)){
                    contendView.setText(draft.content);
                }
                // Paths whose MIME type is an image go to the picture strip with only a path.
                // Other files also get a title and suffix taken from the file name; for example,
                // /x/report.pdf gets the title report.pdf.
                if(draft.attachmentFilePathList.size() > 0){
                    for(String path: draft.attachmentFilePathList){
                        AttachmentModel model = new AttachmentModel();
                        File file = new File(path);
                        if (AttachmentUtil.isPhotos(FileUtils.getMIMEType(path))) {
                            model.path = path;
                            inputBox.setImageViewByFilePath(model);
                        } else {
                            model.path = path;
                            model.title = file.getName();
                            model.suffixType = FileUtils.getFileSuffix(path);
                            inputBox.setAttachmentByFilePath(model);
                        }
                    }
                }
                // The draft's sender becomes the selected sender account, but only when that
                // mailbox still exists.
                CMAccount draftAccount = AccountCenter.getInstance().getAccountByMailbox(draft.from);
                if(draftAccount != null){
                    accountWindow.setSelectedItem(draftAccount);
                    titleView.setText(draftAccount.mailbox);
                    titleView.setTag(draftAccount);
                    inputBox.setAccount(draftAccount.mailbox);
                    signatureLayout.setSignature(draftAccount.mailbox);
                }
                contendView.requestFocus();
            }
        }
    }

    /**
     * Shows the quoted original. A locally stored detail is used if there is one. Otherwise the
     * original is fetched, stored, and, when it has content, announced with ACTION_MESSAGE_DETAIL. onReceive then calls
     * this again for a matching id, and that call finds the stored copy. Nothing happens without a
     * quoteMsgId.
     */
    private void setQuote() {
        if(!TextUtils.isEmpty(quoteMsgId)) {
            // A stored detail is shown only if its content is non-empty; otherwise the original is
            // fetched again.
            messageDetail = MessageDetailDao.getMessageDetailById(quoteMsgId);
            if (messageDetail != null && !TextUtils.isEmpty(messageDetail.content)) {
                webLayout.setVisibility(View.VISIBLE);

                if (AppContext.getInstance().commonSetting.getNightMode()) {
                    darkView.setVisibility(View.VISIBLE);
                } else {
                    darkView.setVisibility(View.GONE);
                }
                webView.setVisibility(View.VISIBLE);
                initWebView();
                // Loading is posted, so it runs after initWebView on a later pass of the UI queue.
                webView.post(new Runnable() {
                    @Override
                    public void run() {

                        updateContent(messageDetail);
                    }
                });
            } else {

                // The fetch uses the original message's account token and msgId. The callback
                // reads the original_message and message_type fields from the JSON result.
                MessageListApi.getMessageOriginal(mMessage.getAccount().cmToken, mMessage.msgId, new HttpListener() {
                    @Override
                    public void onSucceed(HttpResponse result, RequestParams params) {
                        CMMessageDetail detail = new CMMessageDetail();
                        detail.msgId = mMessage.msgId;
                        detail.content = result.getResultJSONObject().getString("original_message");
                        detail.contentType = result.getResultJSONObject().getString("message_type");
                        // The size is the character count of the content; for example, a
                        // 1,200-character body gives 1200, and an absent field gives 0.
                        detail.size = detail.content != null ? detail.content.length() : 0;
                        detail.account = mMessage.accountId;
                        MessageDetailDao.saveOrUpdate(detail);
                        messageDetail = detail;
                        if (!TextUtils.isEmpty(messageDetail.content)) {
                            // runOnUiThread keeps the view changes on the UI thread, whichever
                            // thread the callback runs on. The broadcast that makes onReceive call
                            // setQuote again is sent only for non-empty content.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webLayout.setVisibility(View.VISIBLE);
                                    if (AppContext.getInstance().commonSetting.getNightMode()) {
                                        darkView.setVisibility(View.VISIBLE);
                                    } else {
                                        darkView.setVisibility(View.GONE);
                                    }
                                    webView.setVisibility(View.VISIBLE);
                                    initWebView();
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateContent(messageDetail);
                                        }
                                    });
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putString("id", mMessage.msgId);
                            AppContext.getBroadcast().sendBroadcast("ACTION_MESSAGE_DETAIL", 1048576, bundle);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message, HttpResponse result, RequestParams params) {
                        // A failed fetch is only logged, and no quote is shown.
                        LogUtils.e(message);
                    }
                });
            }
        }
    }

    /**
     * Lists the original message's attachments in the toolbar: photos, judged by content type, go
     * to the picture strip and everything else goes in as files. It does nothing for a new email
     * and is called from initSucceed, once the toolbar accepts attachments.
     */
    private void setOriginFileListToRecyclerView() {

        if (mMessage != null && mMessage.attachments != null) {

            AttachmentModel attachmentModel;
            for (int i = 0; i < mMessage.attachments.size(); i++) {

                if (AttachmentUtil.isPhotos(mMessage.attachments.get(i).contentType)) {
                    attachmentModel = new AttachmentModel(mMessage.attachments.get(i));
                    inputBox.setImageViewByFilePath(attachmentModel);
                } else {
                    attachmentModel = new AttachmentModel(mMessage.attachments.get(i));
                    inputBox.setAttachmentByFilePath(attachmentModel);
                }

            }
        }
    }

    private File createCameraFile() {
        CMAccount currentAccount = (CMAccount) titleView.getTag();
        // Each shot gets a new file named after the current time in milliseconds plus .jpg, inside
        // a per-account camera folder. The folder's directories are created first so that the
        // camera can write there.
        fileCamera = new File(ChatBarPathUtil.getInstance(this, currentAccount.mailbox).getCameraPath(),
                System.currentTimeMillis() + ".jpg");
        fileCamera.getParentFile().mkdirs();
        return fileCamera;
    }

    /**
     * Reveals Cc and Bcc and hides the arrow; onFocusChangeListener can collapse them again while
     * both boxes are empty.
     */
    View.OnClickListener toMoreViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ccView.setVisibility(View.VISIBLE);
            bccView.setVisibility(View.VISIBLE);
            toView.hideMoreView();
        }
    };

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When the subject or body gains focus and both Cc and Bcc hold no contacts, those
            // boxes are hidden again and the arrow is restored. All three boxes then show their
            // hints.
            if (hasFocus) {
                if (ccView.getContactList().size() == 0 && bccView.getContactList().size() == 0) {
                    ccView.setVisibility(View.GONE);
                    bccView.setVisibility(View.GONE);
                    toView.setMoreView(R.mipmap.icon_edit_arrow_down, toMoreViewListener);
                }
                toView.showHint();
                ccView.showHint();
                bccView.showHint();
            }

            if (v.equals(subjectView)) {

            } else if (v.equals(contendView)) {
                if (hasFocus) {
                    // Focusing the body scrolls the view so that the body sits at the top.
                    scrollView.smoothScrollTo(0,(int)contendView.getY());
                }
            }
        }
    };

    /**
     * Opens the member picker titled To, Cc or Bcc for request codes 100, 101 and 102; any other
     * code gets a null title. The picked contacts come back in onActivityResult as a "list" extra.
     */
    public void startSearchActivity(int requestCode) {
        Intent intent = new Intent(this, EmailMemberEditActivity.class);
        intent.putExtra("checked", true);
        String title = null;
        switch (requestCode) {
            case 100:
                title = getResources().getString(R.string.send_To);
                break;
            case 101:
                title = getResources().getString(R.string.send_Cc);
                break;
            case 102:
                title = getResources().getString(R.string.send_Bcc);
                break;
        }
        intent.putExtra("title", title);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled here. A picker cancelled on request 100 closes
        // the screen when it was opened for RECOMMEND.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    ArrayList<CMContact> contacts;
                    // Picked contacts are added to the box that matches the request code.
                    contacts = (ArrayList<CMContact>) data.getSerializableExtra("list");
                    toView.putItem(contacts);

                }
                break;
                case 101: {
                    ArrayList<CMContact> contacts;
                    contacts = (ArrayList<CMContact>) data.getSerializableExtra("list");
                    ccView.putItem(contacts);
                }
                break;
                case 102: {
                    ArrayList<CMContact> contacts;
                    contacts = (ArrayList<CMContact>) data.getSerializableExtra("list");
                    bccView.putItem(contacts);
                }
                break;
                case 2:
                    // The camera result is taken from fileCamera, and only if that file exists; it
                    // then goes on to CompressPhotoActivity.
                    if (fileCamera != null && fileCamera.exists()) {
                        CompressPhotoActivity.start(this,fileCamera.getAbsolutePath());
                    }
                break;
                case 300: {
                    // A picked file is listed as an attachment with its path, name and suffix.
                    File result = (File) data.getSerializableExtra("file");
                    AttachmentModel fileModel = new AttachmentModel();
                    fileModel.path = result.getAbsolutePath();
                    fileModel.title = result.getName();
                    fileModel.suffixType = FileUtils.getFileSuffix(result.getAbsolutePath());
                    inputBox.setAttachmentByFilePath(fileModel);
                }
                break;
                case 3: {

                    // An image pick arrives as the result intent's data URI, which is passed on to
                    // CompressPhotoActivity.
                    if (data != null) {
                        final Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            CompressPhotoActivity.start(this,selectedImage);
                        }
                    }
                }
                break;
                case 1050:{
                    // A chosen signature replaces the one shown below the body.
                    SignatureModel model = (SignatureModel) data.getSerializableExtra("item");
                    signatureLayout.setSignature(model);
                }break;
                case 10000:{
                    if(resultCode==RESULT_OK) {
                        // An image file returned under this code is added to the picture strip
                        // when it exists.
                        File path = (File) data.getSerializableExtra("file");
                        if (path!=null&&path.exists()) {
                            AttachmentModel model = new AttachmentModel();
                            model.path = path.getAbsolutePath();
                            inputBox.setImageViewByFilePath(model);
                        }
                    }
                }break;

            }
        } else if (requestCode == 100 && RECOMMEND.equals(getIntent().getStringExtra("type"))) {
          finish();
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        super.setBroadcastFilter(intentFilter);
        // ACTION_SEND closes the screen after a send and ACTION_MESSAGE_DETAIL reloads the quote.
        // ACTION_CONTACT is received but nothing is done with it.
        intentFilter.addAction("ACTION_SEND");
        intentFilter.addAction("ACTION_MESSAGE_DETAIL");
        intentFilter.addAction("ACTION_CONTACT");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);

        if (action.equals("ACTION_SEND")) {
            // Only this one type value of the send broadcast closes the screen; for feedback, a
            // tip toast is shown first.
            if (type == 1048580) {

                if(FEEDBACK.equals(getIntent().getStringExtra("type"))){
                    ToastUtils.showLongToast(EmailEditActivity.this, R.string.tip_feedback);
                }
                finish();
            }
        } else if (action.equals("ACTION_MESSAGE_DETAIL")) {
            // setQuote sends this broadcast after a fetch. A matching id makes setQuote run again,
            // find the stored copy and show it.
            String msgId = bundle.getString("id");
            if (msgId.equals(quoteMsgId)) {
                setQuote();
            }
        } else if (action.equals("ACTION_CONTACT")) {

        }
    }

    /**
     * Rebuilds a contact list. Entries that are compound or saved contacts are replaced by the
     * copy ContactCenter returns for the same email and owner, and are dropped when none is found;
     * other entries are kept as they are.
     */
    public List<CMContact> refrash(List<CMContact> contacts) {

        List<CMContact> list = new ArrayList<>();
        for (CMContact contact : contacts) {
            if (contact.isCompound() || contact.isContact()) {
                CMContact c = ContactCenter.getInstance().getContactWithStranger(contact.email, contact.owner);
                if (c != null)
                    list.add(c);
            } else {
                list.add(contact);
            }
        }

        return list;
    }

    @Override
    protected void onDestroy() {
        // Open popups are dismissed before the window goes away. The WebView is hidden, stopped,
        // emptied and destroyed before super.onDestroy runs.
        if (suggestionWindow.isShowing()) {
            suggestionWindow.hide();
        }
        if (accountWindow.isShowing()) {
            accountWindow.hide();
        }
        webView.setVisibility(View.GONE);
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    public void initWebView(){
        // Each call clears the cache and history before a new quote loads. JavaScript,
        // script-opened windows and zoom are all off, and the client below keeps links from
        // navigating. The layout algorithm is set twice and the later call decides:
        // TEXT_AUTOSIZING from KitKat on, NORMAL below it.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new MessageDetailWebClient());

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//编码
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(false);

        webView.getSettings().setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

    }

    private void updateContent(CMMessageDetail messageDetail) {

        // Nothing loads without an original message or without content. Every branch loads the
        // body through getHtmlData as UTF-8 text/html with about:blank as the base URL.
        String content = messageDetail.content;
        if (mMessage == null || TextUtils.isEmpty(content))
            return;

        if(!TextUtils.isEmpty(messageDetail.contentType)) {
            if (messageDetail.contentType.equals("html")) {
                webView.loadDataWithBaseURL("about:blank",getHtmlData(content),"text/html", "utf-8",null);
            } else {
                webView.loadDataWithBaseURL("about:blank",getHtmlData(content),"text/html", "utf-8",null);
            }

        } else {
            webView.loadDataWithBaseURL("about:blank",getHtmlData(content),"text/html", "utf-8",null);
        }
    }

    // 将bodyHTML组装成一个完整的HTML 文件
    private String getHtmlData(String bodyHTML) {
        // For example, "<p>Hi</p>" contains neither marker and becomes HTML_HEAD + "<p>Hi</p>" +
        // HTML_HEAD1, while a body that already contains "<html>" or "<style>" is returned
        // unchanged.
        String head = (bodyHTML.contains(HTML_HEAD_TAG) || bodyHTML.contains(HTML_5_HEAD_TAG)) ?
                bodyHTML : HTML_HEAD + bodyHTML + HTML_HEAD1;
        return head;
    }

    public void send() {
        // The checks run in this order: a valid token on the selected account, at least one
        // recipient across the three boxes, valid addresses in every box, and finally the
        // attachment size check. Each of the first three shows a toast when it fails; the size
        // check ends without a toast from this method.
        final CMAccount cmAccount = (CMAccount) titleView.getTag();
        if (!cmAccount.isValid) {
            ToastUtils.showShortToast(this, getString(R.string.token_fail));
        } else {
            if (toView.getSize() + ccView.getSize() + bccView.getSize() > 0) {
                if (toView.validityCheckEmail() && ccView.validityCheckEmail() && bccView.validityCheckEmail()) {
                                if (!inputBox.checkAttachmentSize()){
                                    String subject = subjectView.getText().toString().trim();
                                    String content = contendView.getText().toString().trim();
                                    // Only attachments whose file still exists and is readable are
                                    // sent; the rest are skipped without a message.
                                    List<File> list = new ArrayList<File>();
                                    List<AttachmentModel> fileList = inputBox.getAttachMentAndPicContent();
                                    if(fileList!= null) {
                                        for (AttachmentModel model : fileList) {
                                            File file = new File(model.path);
                                            if (file.exists() && file.canRead()) {
                                                list.add(file);
                                            }
                                        }
                                    }

                                    if (mMessage != null) {
                                        // Replies and forwards both start out with the original
                                        // message's thread id and are marked as read.
                                        CMMessage message = MessageAssembler.buildMessage(null, ccView.getContactList(), bccView.getContactList(), toView.getContactList(), cmAccount.mailbox, "All:", subject, content, list);
                                        message.read_status = true;
                                        message.threadId = mMessage.threadId;
                                        if ("REPLY_ALL".equals(getIntent().getStringExtra("type")) || "REPLY".equals(getIntent().getStringExtra("type"))) {
                                            // Replies are sent as Re with quoteMsgId and the
                                            // current signature, and any new attachment records
                                            // are saved locally.
                                            EmailApi.sendEmail(cmAccount, message, EmailApi.MESSAGE_TYPE.Re, quoteMsgId, null, signatureLayout.getSignature(),1);
                                            if (message.attachments != null && message.attachments.size() > 0) {
                                                AttachmentDao.insertOrUpdateAttachments(message.attachments);
                                            }

                                            // A reply stays in the original thread only when its
                                            // sender, To and Cc addresses cover all of the
                                            // original's; otherwise it starts its own thread keyed
                                            // by its msgId. For example, original addresses [a, b,
                                            // c] against reply addresses [a, b, x] leave c over,
                                            // so a new thread begins.
                                            List<String> orignalList = getEmailList(mMessage);
                                            List<String> newList = getEmailList(message);
                                            orignalList.removeAll(newList);
                                            if(!orignalList.isEmpty()) {
                                                message.threadId = message.msgId;
                                            }

                                            // The thread is looked up by the final thread id. A
                                            // missing thread is created from this message, and an
                                            // existing one takes this message as its last message
                                            // and is saved.
                                            CMThread thread = ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).getThreadById(message.threadId);
                                            if(thread == null) {
                                                ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).createThreadByMessage(cmAccount.mailbox, message);
                                            } else {
                                                thread.setLastMessage(message);
                                                ThreadDao.insertOrUpdateThread(thread);
                                            }
                                        } else {
                                            // Any other type that has an original, such as
                                            // FORWARD, is sent as Fwd with the original's msgId
                                            // and the ids of the original attachments the user
                                            // removed.
                                            List<String> atts2del = inputBox.getDeleteAttachmentIdList();
                                            EmailApi.sendEmail(cmAccount, message, EmailApi.MESSAGE_TYPE.Fwd, mMessage.msgId, atts2del, signatureLayout.getSignature(),1);
                                            // The original's message parts are appended only when
                                            // both lists exist.
                                            if(message.messageParts!=null&&mMessage.messageParts!=null)
                                                message.messageParts.addAll(mMessage.messageParts);
                                            // The original attachments are merged back only inside
                                            // this block, which runs when the new message has
                                            // attachments of its own.
                                            if (message.attachments != null && message.attachments.size() > 0) {
                                                AttachmentDao.insertOrUpdateAttachments(message.attachments);
                                                if (mMessage.attachments != null) {
                                                    // keep the original attachments the user did not remove
                                                    for (int i = 0; i < mMessage.attachments.size(); i++) {
                                                        CMAttachment attachment = mMessage.attachments.get(i);
                                                        if (attachment != null) {
                                                            boolean bFound=false;
                                                            if (atts2del != null) {
                                                                for (String attID : atts2del) {
                                                                    if (attID.equals(attachment.id)) {
                                                                        bFound=true;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (!bFound) {
                                                                message.attachments.add(attachment);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // A forward always starts a new thread keyed by its
                                            // own msgId.
                                            message.threadId = message.msgId;
                                            ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).createThreadByMessage(cmAccount.mailbox, message);
                                        }
                                    } else {
                                        // A new email is saved locally with its attachments and
                                        // given its own thread before EmailApi.sendEmail is
                                        // called.
                                        CMMessage message = MessageAssembler.buildMessage(null, ccView.getContactList(), bccView.getContactList(), toView.getContactList(), cmAccount.mailbox, "All:", subject, content, list);
                                        message.read_status = true;
                                        message.threadId = message.msgId;
                                        MessageDao.insertOrUpdateMessage(message);
                                        if (message.attachments != null && message.attachments.size() > 0) {
                                            AttachmentDao.insertOrUpdateAttachments(message.attachments);
                                        }
                                        ThreadListCenter.obtainThreadListCenter(message.accountId, message.folder).createThreadByMessage(cmAccount.mailbox, message);
                                        EmailApi.sendEmail(cmAccount, message, EmailApi.MESSAGE_TYPE.New,signatureLayout.getSignature(),1);
                                    }

                                    AnalyticsManager.getInstance().postEvent("sent.sent_button", 1);

                                    // In draft mode the stored draft is deleted after sending. The
                                    // activity then returns RESULT_OK and closes.
                                    if(needDraft) {
                                        AppContext.getInstance().commonSetting.deleteDraft();
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }


                } else {
                    ToastUtils.showShortToast(AppContext.getInstance(), getResources().getString(R.string.send_Invalid_email_in_input_box));
                }
            } else {
                ToastUtils.showShortToast(AppContext.getInstance(), getResources().getString(R.string.send_No_email));
            }
        }
    }

    /**
     * Collects the distinct addresses of a message's sender, To and Cc. To and Cc contacts replace
     * equal entries already present, and addresses are then deduplicated by exact, case-sensitive
     * string. For example, from a, to [b, a], cc [c] yields a, b and c once each.
     */
    public List<String> getEmailList(CMMessage message){
        List<String> emailList = new ArrayList<>();
        List<CMContact> contactList = new ArrayList<>();
        contactList.add(message.from);
        if(message.to != null) {
            contactList.removeAll(message.to);
            contactList.addAll(message.to);
        }
        if(message.cc != null) {
            contactList.removeAll(message.cc);
            contactList.addAll(message.cc);
        }
        for(CMContact contact: contactList){
            if(!emailList.contains(contact.email)){
                emailList.add(contact.email);
            }
        }
        return emailList;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji or attachment panel when the text field is not focused;
        // only the next back press leaves the screen.
        if(!inputBox.isEditTextHasFocus() && inputBox.isHasEmojiView()) {
            isShowEmoji = false;
            inputBox.removeEmojiView();
        }else {
            // In draft mode the current input is gathered into an EditEmailDraft. Recipients,
            // attachments, and a subject or body with non-whitespace text each mark it as worth
            // keeping. The subject and body are stored untrimmed.
            if (needDraft) {
                boolean hasDraft = false;
                List<CMContact> toList = toView.getContactList();
                List<CMContact> ccList = ccView.getContactList();
                List<CMContact> bccList = bccView.getContactList();
                String subject = subjectView.getText().toString();
                String content = contendView.getText().toString();
                List<AttachmentModel> attachmentModel = inputBox.getAttachMentAndPicContent();
                final EditEmailDraft draft = new EditEmailDraft();
                final CMAccount account = (CMAccount) titleView.getTag();
                draft.from = account.mailbox;
                if (toList.size() > 0) {
                    for (CMContact contact : toList) {
                        draft.to.add(contact.email);
                    }
                    hasDraft = true;
                }
                if (ccList.size() > 0) {
                    for (CMContact contact : ccList) {
                        draft.cc.add(contact.email);
                    }
                    hasDraft = true;
                }
                if (bccList.size() > 0) {
                    for (CMContact contact : bccList) {
                        draft.bcc.add(contact.email);
                    }
                    hasDraft = true;
                }
                if (!TextUtils.isEmpty(subject.trim())) {
                    draft.subject = subject;
                    hasDraft = true;
                }
                if (!TextUtils.isEmpty(content.trim())) {
                    draft.content = content;
                    hasDraft = true;
                }
                if (attachmentModel.size() > 0) {
                    for (AttachmentModel model : attachmentModel) {
                        draft.attachmentFilePathList.add(model.path);
                    }
                    hasDraft = true;
                }

                // A draft equal to the stored one, judged by EditEmailDraft.equals, leaves without
                // asking; otherwise a dialog offers to save it or to discard the stored draft.
                // When nothing has been entered, the stored draft is deleted.
                if (hasDraft) {
                    EditEmailDraft proDraft = AppContext.getInstance().commonSetting.getDraft();
                    if (proDraft != null && draft.equals(proDraft)) {
                        super.onBackPressed();
                    } else {
                        AlertDialog dialog = new AlertDialog(this);
                        dialog.setContentText(getResources().getString(R.string.send_Save_as_Draft))
                                .setConfirmText(getResources().getString(R.string.send_Save))
                                .setConfirmClickListener(new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(AlertDialog alertDialog) {
                                        AppContext.getInstance().commonSetting.setDraft(draft);
                                        EmailEditActivity.super.onBackPressed();
                                    }
                                })
                                .setCancelText(getResources().getString(R.string.send_Discard))
                                .setCancelClickListener(new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(AlertDialog alertDialog) {
                                        AppContext.getInstance().commonSetting.deleteDraft();
                                        EmailEditActivity.super.onBackPressed();
                                    }
                                })
                                .show();
                    }
                } else {
                    AppContext.getInstance().commonSetting.deleteDraft();
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Client for the quote WebView: no link navigates inside it, and mailto links open a new
     * compose screen.
     */
    private class MessageDetailWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                url = URLDecoder.decode(url, "utf-8");
            }catch (Exception e){

            }

            if (url.startsWith("mailto")) {
                Intent intent = new Intent(view.getContext(), EmailEditActivity.class);
                intent.putExtra("email", url.substring(7));
                startActivity(intent);
            }
            // Returning true keeps the WebView from loading any clicked URL itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // JavaScript is switched off again at page start and at page finish, in addition to
            // the setting in initWebView.
            view.getSettings().setJavaScriptEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(false);
            super.onPageFinished(view, url);
        }
    }
}
