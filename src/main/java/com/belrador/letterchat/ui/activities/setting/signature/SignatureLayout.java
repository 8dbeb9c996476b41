/*
 * A compound view that shows one signature's text, or an add prompt when there is none. The
 * signature is either looked up by email or passed in directly, and the model is kept as the
 * content view's tag. Taps start the signature list or the detail screen for a result with request
 * code 1050, so results come back to the hosting Activity, not to this view. getSignature reads
 * the tag back and returns null once the view has been hidden.
 */
package com.belrador.letterchat.ui.activities.setting.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.lib.dialog.ListDialog;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.SignatureManager;
import com.belrador.letterchat.data.SignatureModel;

public class SignatureLayout extends FrameLayout implements View.OnClickListener {

    TextView contentView;
    TextView addView;

    public SignatureLayout(Context context) {
        super(context);
        initLayout();
    }

    public SignatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SignatureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * All three constructors end here, so the child views and click handling exist however the
     * view is created.
     */
    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_signature, this);

        contentView = (TextView) findViewById(R.id.layout_signature_content);
        addView = (TextView) findViewById(R.id.layout_signature_add);
        contentView.setOnClickListener(this);
        addView.setOnClickListener(this);
    }

    /**
     * If the manager lookup returns null, the view falls through to the add prompt.
     */
    public void setSignature(String email) {
        SignatureModel model = SignatureManager.getInstance().getSignature(email);
        setSignature(model);
    }

    public void setSignature(SignatureModel model) {
        if (model != null) {
            addView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // Newlines get a <br> so they survive HTML rendering as line breaks.
            String content = model.content.replace("\n", "\n<br>");

            contentView.setText(Html.fromHtml(content));
            // The tag is the only place the current model is kept; the edit option and
            // getSignature both read it.
            contentView.setTag(model);
        } else {
            contentView.setVisibility(View.GONE);
            // Clearing the tag makes getSignature return null while no signature is shown.
            contentView.setTag(null);
            addView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(addView)) {
            // This matches the dialog's choose option: the "flag" extra makes the list return the
            // tapped signature instead of opening its details. Casting getContext() requires this
            // view to be hosted directly by an Activity.
            Intent intent = new Intent(getContext(), SignatureListActivity.class);
            intent.putExtra("flag", true);
            ((Activity) getContext()).startActivityForResult(intent, 1050);
        } else if (v.equals(contentView)) {
            //删除,或修改

            ListDialog listDialog = new ListDialog(getContext(), 0);
            // Dialog positions follow this order: 0 edits, 1 removes, 2 chooses another signature.
            listDialog.setList(getResources().getString(R.string.edit), getResources().getString(R.string.undo_delete), getResources().getString(R.string.others_Choose_Signature));
            listDialog.setConfirmClickListener(new ListDialog.OnClickListener() {
                @Override
                public void onClick(ListDialog listDialog, int position, String value) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getContext(), SignatureDetailActivity.class);
                            // The tagged model goes to the detail screen, which opens in edit mode
                            // for it.
                            intent.putExtra("item", (SignatureModel) contentView.getTag());
                            ((Activity) getContext()).startActivityForResult(intent, 1050);
                            break;

                        case 1:
                            // Removing hides this whole layout rather than deleting the stored
                            // signature, so getSignature returns null afterwards.
                            setVisibility(View.GONE);
                            break;

                        case 2:
                            Intent intent1 = new Intent(getContext(), SignatureListActivity.class);
                            intent1.putExtra("flag", true);
                            ((Activity) getContext()).startActivityForResult(intent1, 1050);
                            break;
                    }
                }
            });
            listDialog.show();
        }
    }

    public String getSignature() {
        // Visibility of the whole layout gates the result; a tag alone is not enough.
        if (getVisibility() == View.VISIBLE) {
            SignatureModel model = (SignatureModel)contentView.getTag();
            if (model != null) {
                return model.content;
            }
        }
        return null;
    }
}
