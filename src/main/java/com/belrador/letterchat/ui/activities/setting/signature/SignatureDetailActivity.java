/*
 * Edits an existing email signature or creates a new one, and links it to mail accounts. An
 * incoming "item" extra puts the screen in edit mode; without it a new signature is made. The
 * title, the starting text and the preselected accounts all depend on whether that model is null.
 * Two tab buttons switch between the plain text editor and an HTML-rendered preview. Saving hands
 * the model to SignatureManager and returns it to the caller as the "item" result before
 * finishing.
 */
package com.belrador.letterchat.ui.activities.setting.signature;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.InputMethodUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.SignatureManager;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.SignatureModel;
import com.belrador.letterchat.ui.layout.AccountSelectorLayout;

/**
 * 签名编辑、详情
 */
public class SignatureDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until a caller passes one. For a new signature it stays null until save() creates it.
     */
    SignatureModel model;

    EditText editText;
    TextView previewText;
    AccountSelectorLayout accountSelectorLayout;

    Button textBtn, previewBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature_detail;
    }

    @Override
    protected void initBundleExtra() {
        // A missing extra leaves model null, which initTitle, initData and save all treat as add
        // mode.
        model = (SignatureModel) getIntent().getSerializableExtra("item");
    }

    @Override
    protected void initTitle(final NavBarView navBarView) {
        // Reads model, so it relies on initBundleExtra having run first.
        if (model != null) {
            navBarView.setTitle(getString(R.string.edit_signature));
        } else {
            navBarView.setTitle(getString(R.string.others_Add_Signature));
        }
        setBackPressed();

        navBarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {

            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // Item id 0 is the only id onOptionsItemSelected acts on, and it routes to save().
                menu.addItem(0, 0, getString(R.string.save_upper), true);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                switch (item.getItemId()) {
                    case 0:
                        save();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void findViewById() {
        editText = (EditText) findView(R.id.activity_signature_detail_edit);
        previewText = (TextView) findView(R.id.activity_signature_detail_preview);
        accountSelectorLayout = (AccountSelectorLayout) findView(R.id.activity_signature_detail_account_layout);

        textBtn = (Button) findView(R.id.activity_signature_detail_btn_text);
        previewBtn = (Button) findView(R.id.activity_signature_detail_btn_preview);

        textBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accountSelectorLayout.setHiddenTitle();
        // In edit mode the signature's stored emails are passed in so those accounts start
        // selected.
        if (model != null) {
            editText.setText(model.content);
            accountSelectorLayout.setAccountListByDefault(AccountCenter.getInstance().getAccountList(), model.emails);
        } else {
            accountSelectorLayout.setAccountListByDefault(AccountCenter.getInstance().getAccountList());
        }

        // The screen always opens on the text tab, with the editor shown and the preview hidden.
        setTextBtn(true);
    }

    /**
     * true shows the editor tab and false shows the preview tab. Text colors and left/right
     * backgrounds swap so the active tab looks selected.
     */
    private void setTextBtn(boolean text) {
        if (text) {
            editText.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);

            textBtn.setTextColor(getResources().getColor(R.color.color_w));
            previewBtn.setTextColor(getResources().getColor(R.color.color_a));

            textBtn.setBackgroundResource(R.drawable.shape_bg_left_blue_select);
            previewBtn.setBackgroundResource(R.drawable.shape_bg_right_blue_default);
        } else {
            // The keyboard is hidden because the editor it was typing into is about to be removed
            // from view.
            InputMethodUtil.hideInputMethod(this);
            editText.setVisibility(View.GONE);
            previewText.setVisibility(View.VISIBLE);

            textBtn.setTextColor(getResources().getColor(R.color.color_a));
            previewBtn.setTextColor(getResources().getColor(R.color.color_w));

            // The preview is rebuilt from the current editor text each time this tab opens. Each
            // newline gets a <br> because HTML rendering would otherwise fold it into a space; for
            // example "Hi\nAnna" becomes "Hi\n<br>Anna" and shows on two lines.
            previewText.setText(Html.fromHtml(editText.getText().toString().replace("\n", "\n<br>")));

            textBtn.setBackgroundResource(R.drawable.shape_bg_left_blue_default);
            previewBtn.setBackgroundResource(R.drawable.shape_bg_right_blue_select);
        }
    }

    private void save() {
        String content = editText.getText().toString();
        // Empty text only shows a toast; nothing is stored and the screen stays open.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(this, getString(R.string.signature_not_null_hit));
        } else {
            if (model == null) {
                // For a new signature, the current time in milliseconds is the first constructor
                // argument.
                model = new SignatureModel(System.currentTimeMillis(), content);
            } else {
                model.content = content;
            }
            // The email list is rebuilt, not merged, so any account no longer selected is dropped
            // from the signature.
            model.emails.clear();
            for (CMAccount account : accountSelectorLayout.getList()) {
                model.emails.add(account.mailbox);
            }

            SignatureManager.getInstance().put(model);
            // The saved model goes back under the same "item" key this screen reads on entry.
            Intent intent = new Intent();
            intent.putExtra("item", model);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(textBtn)) {
            setTextBtn(true);
        } else if (v.equals(previewBtn)) {
            setTextBtn(false);
        }
    }
}
