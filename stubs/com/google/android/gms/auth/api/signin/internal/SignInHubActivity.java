// Stand-in for Google Play services' sign-in screen, SignInHubActivity (not served on Maven Central).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lets the user type the account's e-mail address and hands it back with a server auth code made
 * from it. Started by Auth.GoogleSignInApi.getSignInIntent; read back by getSignInResultFromIntent.
 */
public class SignInHubActivity extends Activity {
    /** In: address to preselect, may be null. */
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    /** In: set when the caller asked for a server auth code. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** In: URIs of the scopes asked for. */
    public static final String EXTRA_SCOPES = "scopes";
    /** Out: the chosen address. */
    public static final String EXTRA_EMAIL = "email";
    /** Out: the server auth code, only when a server client id came in. */
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    private EditText mEmailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        String[] scopes = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        if (scopes != null && scopes.length > 0) {
            TextView scopeText = new TextView(this);
            scopeText.setText("Access asked for:\n" + TextUtils.join("\n", scopes));
            root.addView(scopeText);
        }

        mEmailEdit = new EditText(this);
        mEmailEdit.setHint("E-mail address");
        mEmailEdit.setSingleLine(true);
        mEmailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailEdit.setText(getIntent().getStringExtra(EXTRA_ACCOUNT_NAME));
        root.addView(mEmailEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        root.addView(ok);

        setContentView(root);
    }

    private void onOk() {
        String address = mEmailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            mEmailEdit.setError("Enter an e-mail address");
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_EMAIL, address);
        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID))) {
            result.putExtra(EXTRA_SERVER_AUTH_CODE, "code-" + address);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
