/*
 * Screen that adds a mail account. It reads a provider choice from the integer extra
 * ACTION_PROVIDER_SET, sets up the form and icon to match, and then sends the address and password
 * down one of several login paths. Text changes call updateState, which sets currentState and the
 * button's look. The button then acts on currentState: it either starts Google sign-in or asks
 * AccountApi for the provider type. That answer arrives as an ACTION_GET_PROVIDER broadcast in
 * onReceive, which picks IMAP/Exchange login, Google sign-in or the web login page. Google sign-in
 * builds its client in getAuthCode on the app's work handler and returns through onActivityResult,
 * which exchanges the server auth code and can revoke access and retry. The email, pwd, provider,
 * typeLogin and setting fields are shared by all these callbacks, so a later step reads what an
 * earlier click, broadcast or result stored.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.NetworkUtil;
import com.common.lib.utils.ToastUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.addaccount.appauth.IdentityProvider;
import com.belrador.letterchat.ui.activities.addaccount.appauth.TokenActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.google.GMailLoginHelper;
import com.belrador.letterchat.ui.activities.addaccount.oauth.icloud.ICloudWebviewActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.imap.IMAPAddAccountHelper;
import com.belrador.letterchat.ui.activities.addaccount.oauth.imap.NewAccountSettingActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.outlook.NewOutlookWebActivity;
import com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo.YahooHintActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.ValidateInputView;
import com.belrador.letterchat.ui.layout.ValidateInputWithAutoCompleteView;
import com.belrador.letterchat.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import vic.common.network.HttpCall;

public class AddAccountActivity extends BaseActivity implements IAddAccountsView, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Account type passed to AccountManager in isGpAccountAvailable to list the Google accounts on
     * the device.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /**
     * Last login error code for each email address. It is static, so every instance in the process
     * shares it. A stored 20 makes the next sign-in result revoke access first, and a successful
     * revoke sets the entry back to 0.
     */
    private static Map<String, Integer> accountResult = new HashMap<>();
    /**
     * Request codes for startActivityForResult. Each one selects a branch of onActivityResult, so
     * they must stay distinct.
     */
    private static final int RC_GET_AUTH_CODE = 9003;
    private static final int RC_GET_AUTH_CODE_WEB = 9004;
    private static final int RC_GET_AUTH_CODE_YAHOO_WEB = 9005;
    private static final int RC_GET_RESOLUTION = 9006;
    private static final int RC_GET_AUTH_CODE_ICLOUD_WEB = 9007;

    /**
     * Button modes set by the switchTo methods; the login button's click handler acts on the
     * current one. LOGIN_DISABLED has no case there, so a press in that mode does nothing.
     */
    private enum AddAccountState {
        LOGIN_ENABLED, LOGIN_DISABLED, GMAIL, LOGIN_ING, WINDOWS,
    }

    private AddAccountState currentState;
    ValidateInputWithAutoCompleteView emailAddress;
    ValidateInputView password;
    Button button, gpLogin;
    int unknown;
    FontTextView backView;
    ImageView imgProvider;
    /**
     * Provider string. initData sets it from typeLogin, the ACTION_GET_PROVIDER answer overwrites
     * it, and it picks the analytics events and error handling in commonLogin.
     */
    String provider;
    /**
     * Address and password captured at the last login-button press or set by a web-step result.
     * onReceive and onActivityResult read them later instead of the live fields.
     */
    String email, pwd;
    /**
     * Provider choice from the launching intent, 1 to 10. initData maps 1 to gmail, 2 to yahoo, 3
     * to outlook, 4 to exchange, 5 to icloud, 6 to other, and 7 to 10 to windows.
     */
    int typeLogin = 1;
    /**
     * Login settings built up across steps. The advanced-setting clicks, ACTION_IMAP_SETTING and
     * commonLogin each fill parts of it before it goes to IMAPAddAccountHelper or
     * NewAccountSettingActivity.
     */
    IMAPSetting setting = new IMAPSetting();
    /**
     * Client from the latest getAuthCode run. revokeAccess reuses it, so a revoke needs a client
     * that an earlier sign-in built.
     */
    GoogleApiClient mGoogleApiClient;
    boolean isGpAvailable;
    String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    GMailLoginHelper gmailLoginHelper = new GMailLoginHelper();
    LinearLayout gpLayout;
    TextView mTvPrivacy, mTvAdvancedSetting, mTvYahooHint;
    /**
     * Pending IMAP login call from commonLogin. onDestroy cancels it so its listener does not run
     * against a finished screen.
     */
    HttpCall mCallLogin;
    /**
     * Set once a yahoo or iCloud web step returns. The success and failure analytics events then
     * carry 2 instead of 1.
     */
    boolean isYahooReAuth;
    boolean isICloudReAuth;
    /**
     * Set by showManuallyDialog. From then on, ACTION_IMAP_SETTING broadcasts only copy server
     * values and do not open the manual settings page again.
     */
    boolean isShowManual;
    private AuthorizationService mAuthService;

    TextView gmailWebLoginTip;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_account;
    }

    @Override
    protected void initBundleExtra() {
        // If the extra is missing, the default 1 selects the Gmail layout.
        typeLogin = getIntent().getIntExtra("ACTION_PROVIDER_SET", 1);
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle(R.string.others_Add_Account);
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        backView = (FontTextView) findView(R.id.layout_add_account_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTvYahooHint = (TextView) findView(R.id.tv_yahoo_hint);
        imgProvider = (ImageView) findView(R.id.img_provider);

        gmailWebLoginTip = (TextView) findView(R.id.layout_add_account_gmail_web_tip);

        button = (Button) findView(R.id.layout_add_account_btn);
        mTvPrivacy = (TextView) findView(R.id.layout_add_account_privacy);
        mTvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddAccountActivity.this, PrivacyActivity.class));
            }
        });
        mTvAdvancedSetting = (TextView) findView(R.id.tv_advanced_setting);
        mTvAdvancedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What this line does depends on the provider. For typeLogin 4 it fills Exchange
                // settings from the fields and opens the manual page. For 5 it opens the iCloud
                // web page. For 6 it fills IMAP settings and opens the manual page. Other types do
                // nothing.
                if (typeLogin == 4) {
                    AnalyticsManager.getInstance().postEvent("exchange.setting", 1);
                    setting.email = emailAddress.getText().toString();
                    setting.imapPwd = password.getText().toString();
                    setting.type = "exchange";
                    setting.provider = "exchange";
                    setting.exPwd = password.getText().toString();
                    showManuallyDialog();
                } else if (typeLogin == 5) {
                    AnalyticsManager.getInstance().postEvent("icloud.click_button", 3, email);
                    AnalyticsManager.getInstance().uploadEvent();
                    // Passes the email field, which holds the address captured at the last
                    // login-button press and not necessarily the current text. The result comes
                    // back as RC_GET_AUTH_CODE_ICLOUD_WEB.
                    Intent intent = new Intent(AddAccountActivity.this, ICloudWebviewActivity.class);
                    intent.putExtra("email", email);
                    startActivityForResult(intent, RC_GET_AUTH_CODE_ICLOUD_WEB);
                } else if (typeLogin == 6) {
                    setting.email = emailAddress.getText().toString();
                    setting.imapPwd = password.getText().toString();
                    setting.exPwd = password.getText().toString();
                    showManuallyDialog();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures both fields into email and pwd before branching. The
                // ACTION_GET_PROVIDER broadcast that answers getProviderType later logs in with
                // these stored values.
                email = emailAddress.getText().toString();
                pwd = password.getText().toString();
                switch (currentState) {
                    case GMAIL:
                        AnalyticsManager.getInstance().postEvent("add.login_button", 2);
                        if (checkNetwork())
                            gmailLogin(email);
                        break;
                    case WINDOWS:
                        if (checkNetwork())
                            outlookLogin(email);
                        break;
                    case LOGIN_ENABLED:
                        AnalyticsManager.getInstance().postEvent("add.login_button", 1);
                        if (typeLogin == 4) {
                            AnalyticsManager.getInstance().postEvent("exchange.login_button", 1);
                        }
                        // The provider lookup is asynchronous. Progress shows now, and onReceive
                        // removes it with stopLoading when ACTION_GET_PROVIDER arrives.
                        if (checkNetwork()) {
                            showProgress();
                            AccountApi.getProviderType(email);
                        }
                        break;
                    // While a login runs, switchToLoginIngState has made the button read Cancel,
                    // and a press goes to cancelLogin.
                    case LOGIN_ING:
                        cancelLogin();
                        break;
                }
            }
        });
        gpLogin = (Button) findView(R.id.layout_add_account_gp_btn);
        // The Google button's text colour follows the night-mode setting.
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            gpLogin.setTextColor(getResources().getColor(R.color.color_f1));
        } else {
            gpLogin.setTextColor(getResources().getColor(R.color.color_a2));
        }

        gpLayout = (LinearLayout) findView(R.id.layout_add_account_gp_layout);
        gpLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().postEvent("add.login_button", 2);
                // The typed address is preselected in the Google sign-in flow only when it matches
                // a Google account on the device. Otherwise gpLogin(null) lets the user pick.
                if (checkNetwork()) {
                    String email = emailAddress.getText().toString();
                    if (isGpAccountAvailable(email)) {
                        gpLogin(email);
                    } else {
                        gpLogin(null);
                    }
                }
            }
        });

        emailAddress = (ValidateInputWithAutoCompleteView) findView(R.id.layout_add_account_email);
        emailAddress.setContent(getString(R.string.others_Email), getString(R.string.email_hint),
                null, ValidateInputWithAutoCompleteView.ValidateType.type_default);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request waits 200 ms after this point. It is skipped for typeLogin 1
        // because initData hides the email field for that type.
        emailAddress.getEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (typeLogin != 1) {
                    inputManager.showSoftInput(emailAddress.getEditText(), 0);
                }
            }
        }, 200);
        emailAddress.setOnValidListener(new ValidateInputWithAutoCompleteView.OnValidListener() {
            @Override
            public boolean onValid(CharSequence context) {
                boolean ret;
                ret = isEmailAddressValid(context);
                if (!ret) {
                    emailAddress.setError(getString(R.string.invalid_email));
                } else {
                    ret = !alreadyAdded(context.toString());
                    if (!ret) {
                        emailAddress.setError(getString(R.string.duplicated_account));
                    } else {
                        emailAddress.setError("");
                    }
                }
                return ret;
            }
        });
        emailAddress.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a yahoo re-auth, the advanced line shows a wrong-password notice. It is
                // hidden once the new text differs from the stored pwd value.
                if (isYahooReAuth) {
                    if (pwd != null && !pwd.equals(s.toString())) {
                        mTvAdvancedSetting.setVisibility(View.GONE);
                    }
                }
                updateState();
                // Asks for domain suggestions using the part after the first @. For example,
                // "ann@ya" sends "ya", "ann@" sends null, and text without @ sends nothing.
                // Results arrive as ACTION_EMAIL_TYPEHEAD and fill the autocomplete list.
                String t = s.toString();
                int index = t.indexOf("@");
                if (index != -1) {
                    if (index != t.length() - 1) {
                        AccountApi.getEmailTypeHead(t.substring(index + 1, t.length()), provider);
                    } else {
                        AccountApi.getEmailTypeHead(null, provider);
                    }
                }
            }
        });

        password = (ValidateInputView) findView(R.id.layout_add_account_password);
        password.setContent(getString(R.string.others_Password_without__),
                getString(R.string.password_hint), null, ValidateInputView.ValidateType.type_default);
        password.setOnValidListener(new ValidateInputView.OnValidListener() {
            @Override
            public boolean onValid(CharSequence context) {
                // Any non-empty password counts as valid.
                return context.length() > 0;
            }
        });
        password.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // updateState runs on every change so the button keeps up with the password field.
                updateState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isYahooReAuth) {
                    if (email != null && !email.equals(s.toString())) {
                        mTvAdvancedSetting.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The right slot holds the eye icon used as the visibility toggle. The bottom slot holds
        // the underline selector.
        password.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.layout_imap_password,
                R.drawable.bottomdrawable_edittext_selector);
        password.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Tapping the right-hand drawable toggles password visibility
        password.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the eye
                // icon.
                Drawable drawable = password.editText.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when it falls inside the right padding
                    // plus the icon width. For example, with width 600, right padding 20 and a
                    // 48-pixel icon, x must be above 532.
                    if (event.getX() > password.editText.getWidth() - password.editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
                        int type = password.editText.getInputType();
                        int pwdDrawable;
                        // An input type of 129 switches to visible text with the readable icon.
                        // Any other type goes back to hidden text with the plain icon.
                        if (type == 129) {
                            password.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            pwdDrawable = R.mipmap.layout_imap_password_readable;
                        } else {
                            password.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            pwdDrawable = R.mipmap.layout_imap_password;
                        }
                        password.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, pwdDrawable,
                                R.drawable.bottomdrawable_edittext_selector);
                        // Puts the cursor back at the end of the text after the type change.
                        password.editText.setSelection(password.editText.getText().length());
                    }
                }
                // Returns false so the EditText still handles the touch itself, keeping focus and
                // cursor placement.
                return false;
            }
        });
    }

    private boolean isEmailAddressValid(CharSequence email) {
        // Null or empty text is rejected before the platform email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Wraps text in an HTML font tag whose colour depends on night mode. Html.fromHtml then
     * renders it as the highlighted part of the hint lines.
     */
    private String getBlueString(String s) {
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            return "<font color=\"#71aafe\">" + s + "</font>";
        } else {
            return "<font color=\"#4792ff\">" + s + "</font>";
        }
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets the provider, icon and visible extras for each typeLogin. A value outside 1 to 10
        // leaves provider as it was.
        if (typeLogin == 1) {
            provider = "gmail";
            mTvAdvancedSetting.setVisibility(View.GONE);
            imgProvider.setImageResource(R.mipmap.icon_provider_gmail);
            password.setVisibility(View.GONE);
        } else if (typeLogin == 2) {
            provider = "yahoo";
            mTvAdvancedSetting.setVisibility(View.GONE);

            // For yahoo, the hint line becomes a grey box with an icon. Clicking it reaches
            // onClick, which opens YahooHintActivity.
            mTvYahooHint.setVisibility(View.VISIBLE);
            mTvYahooHint.setTextColor(getResources().getColor(R.color.color_g1));
            mTvYahooHint.setBackground(getResources().getDrawable(R.drawable.shape_corner_grey_corner_7));
            mTvYahooHint.setText(Html.fromHtml(getBlueString(getString(R.string.click_here)) + getString(R.string.for_sign_in_help)));
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_icloud_hint);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvYahooHint.setCompoundDrawables(drawable, null, null, null);
            mTvYahooHint.setCompoundDrawablePadding(DipPixUtil.dip2px(this, 6));
            mTvYahooHint.setOnClickListener(this);
            imgProvider.setImageResource(R.mipmap.icon_provider_yahoo);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);

        } else if (typeLogin == 3) {
            provider = "outlook";
            mTvAdvancedSetting.setVisibility(View.GONE);
            imgProvider.setImageResource(R.mipmap.icon_provider_outlook);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 4) {
            provider = "exchange";
            mTvAdvancedSetting.setVisibility(View.VISIBLE);
            imgProvider.setImageResource(R.mipmap.icon_provider_exchage);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 5) {
            provider = "icloud";
            // For iCloud, the advanced-setting line becomes a two-step-verification hint. Its
            // click handler opens the iCloud web page.
            mTvAdvancedSetting.setVisibility(View.VISIBLE);

            mTvAdvancedSetting.setTextColor(getResources().getColor(R.color.color_g1));
            mTvAdvancedSetting.setBackground(getResources().getDrawable(R.drawable.shape_corner_grey_corner_7));
            mTvAdvancedSetting.setText(Html.fromHtml(getBlueString(getString(R.string.click_here)) + getString(R.string.two_step_verification)));
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_icloud_hint);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvAdvancedSetting.setCompoundDrawables(drawable, null, null, null);
            mTvAdvancedSetting.setCompoundDrawablePadding(DipPixUtil.dip2px(this, 6));

            imgProvider.setImageResource(R.mipmap.icon_provider_icloud);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 6) {
            provider = "other";
            mTvAdvancedSetting.setVisibility(View.VISIBLE);
            imgProvider.setImageResource(R.mipmap.icon_provider_imap);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 7) {
            // Types 7 to 10 share provider windows and differ only in the icon.
            provider = "windows";
            mTvAdvancedSetting.setVisibility(View.GONE);
            imgProvider.setImageResource(R.mipmap.icon_provider_hotmail);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 8) {
            provider = "windows";
            mTvAdvancedSetting.setVisibility(View.GONE);
            imgProvider.setImageResource(R.mipmap.icon_provider_office_365);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 9) {
            provider = "windows";
            mTvAdvancedSetting.setVisibility(View.GONE);
            imgProvider.setImageResource(R.mipmap.icon_provider_msn);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        } else if (typeLogin == 10) {
            provider = "windows";
            mTvAdvancedSetting.setVisibility(View.GONE);
            imgProvider.setImageResource(R.mipmap.icon_provider_live);
            gpLayout.setVisibility(View.GONE);
            gmailWebLoginTip.setVisibility(View.GONE);
        }

        // Prefills the address from the account_id extra when the caller supplies one.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("account_id"))) {
            emailAddress.setText(getIntent().getStringExtra("account_id"));
        }

        // Read once here; updateState and gmailLogin use it to decide about Google sign-in.
        isGpAvailable = isGooglePlayServiceAvailable();
        // A null domain asks for the provider's default suggestion list.
        AccountApi.getEmailTypeHead(null, provider);

        updateState();

        // For Gmail the form is skipped: the email field and button are hidden, and Google sign-in
        // starts at once with no preselected account.
        if (typeLogin == 1) {
            emailAddress.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            gpLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_add_account_gp_layout_tip).setVisibility(View.GONE);
            gmailLogin(null);
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // The four actions added here are the ones onReceive handles.
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_EMAIL_TYPEHEAD");
        filter.addAction("ACTION_IMAP_SETTING");
        filter.addAction("ACTION_GET_PROVIDER");
        filter.addAction("ACTION_PROVIDER_SET");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if (action.equals("ACTION_EMAIL_TYPEHEAD")) {
            // Replaces the autocomplete list with the domains returned for the last lookup.
            emailAddress.setAutoComleteText(bundle.getStringArray("domains"));
            emailAddress.invalidate();
        } else if (action.equals("ACTION_IMAP_SETTING")) {
            // Copies only the server, port, security and Exchange domain and server fields,
            // keeping the email, passwords and type already set here. A null item leaves the
            // settings unchanged but still opens the manual page if it has not been shown.
            IMAPSetting settingTmp = (IMAPSetting) bundle.getSerializable("item");
            if (settingTmp != null) {
                setting.imapServer = settingTmp.imapServer;
                setting.imapPort = settingTmp.imapPort;
                setting.smtpServer = settingTmp.smtpServer;
                setting.smtpPort = settingTmp.smtpPort;
                setting.imapSecurity = settingTmp.imapSecurity;
                setting.exDomain = settingTmp.exDomain;
                setting.exServer = settingTmp.exServer;
            }
            if (!isShowManual)
                showManuallyDialog();
        } else if (action.equals("ACTION_GET_PROVIDER")) {
            // Answer to the getProviderType request from the login button. It routes using the
            // email and pwd captured at that press, and does nothing when that email is not a
            // valid address. An unknown or empty provider falls back to commonLogin.
            provider = bundle.getString("provider");
            stopLoading();
            setting.provider = provider;
            if (isEmailAddressValid(email)) {
                if (!TextUtils.isEmpty(provider)) {
                    switch (provider) {
                        case "yahoo":
                            yahooLogin(email, pwd);
                            break;
                        case "gmail":
                            gmailLogin(email);
                            break;
                        case "windows":
                            outlookLogin(email);
                            break;
                        default:
                            commonLogin(email, pwd);
                            break;
                    }
                } else {
                    commonLogin(email, pwd);
                }
            }
        } else if (action.equals("ACTION_PROVIDER_SET")) {
            // Switches provider while the screen is open. Only types 1 to 6 update provider and
            // icon; other values change typeLogin alone, and the advanced line keeps the
            // visibility initData gave it.
            this.typeLogin = type;
            if (type == 1) {
                provider = "gmail";
                imgProvider.setImageResource(R.mipmap.icon_provider_gmail);
            } else if (type == 2) {
                provider = "yahoo";
                imgProvider.setImageResource(R.mipmap.icon_provider_yahoo);
                gpLayout.setVisibility(View.GONE);
                gmailWebLoginTip.setVisibility(View.GONE);
            } else if (type == 3) {
                provider = "outlook";
                imgProvider.setImageResource(R.mipmap.icon_provider_outlook);
                gpLayout.setVisibility(View.GONE);
                gmailWebLoginTip.setVisibility(View.GONE);
            } else if (type == 4) {
                provider = "exchange";
                imgProvider.setImageResource(R.mipmap.icon_provider_exchage);
                gpLayout.setVisibility(View.GONE);
                gmailWebLoginTip.setVisibility(View.GONE);
            } else if (type == 5) {
                provider = "icloud";
                imgProvider.setImageResource(R.mipmap.icon_provider_icloud);
                gpLayout.setVisibility(View.GONE);
                gmailWebLoginTip.setVisibility(View.GONE);
            } else if (type == 6) {
                provider = "other";
                imgProvider.setImageResource(R.mipmap.icon_provider_imap);
                gpLayout.setVisibility(View.GONE);
                gmailWebLoginTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the yahoo hint line registers this activity as its click listener.
        if (v.equals(mTvYahooHint)) {
            startActivity(new Intent(this, YahooHintActivity.class));
        }
    }

    /**
     * Runs the IMAP/Exchange login with the shared setting. The button turns to Cancel first. The
     * listener then either opens MainActivity or restores the form with hideEmptyView and
     * updateState, posting analytics tagged by provider and re-auth flag.
     */
    private void commonLogin(final String email, String pwd) {
        switchToLoginIngState();
        IMAPAddAccountHelper imapAddAccountHelper = new IMAPAddAccountHelper();
        setting.email = email;
        setting.imapPwd = pwd;
        // For typeLogin 4, the password is also stored as the Exchange password, and type and
        // provider are forced to exchange.
        if (typeLogin == 4) {
            setting.type = "exchange";
            setting.provider = "exchange";
            setting.exPwd = pwd;
        }
        showLoading(null);
        mCallLogin = imapAddAccountHelper.login(setting, new ILoginListener() {
            @Override
            public void onSuccess() {
                if ("yahoo".equals(provider)) {
                    if (isYahooReAuth) {
                        AnalyticsManager.getInstance().postEvent("yahoo.success", 2, email);
                        AnalyticsManager.getInstance().uploadEvent();
                    } else {
                        AnalyticsManager.getInstance().postEvent("yahoo.success", 1, email);
                        AnalyticsManager.getInstance().uploadEvent();
                    }
                } else if ("other".equals(provider)) {
                    AnalyticsManager.getInstance().postEvent("other.success", 1, email);
                    AnalyticsManager.getInstance().uploadEvent();
                } else if ("exchange".equals(provider)) {
                    AnalyticsManager.getInstance().postEvent("exchange.success", 1, email);
                    AnalyticsManager.getInstance().uploadEvent();
                } else if ("icloud".equals(provider)) {
                    if(isICloudReAuth) {
                        AnalyticsManager.getInstance().postEvent("icloud.success", 2, email);
                        AnalyticsManager.getInstance().uploadEvent();
                    }else {
                        AnalyticsManager.getInstance().postEvent("icloud.success", 1, email);
                        AnalyticsManager.getInstance().uploadEvent();
                    }
                }
                MainActivity.start(AddAccountActivity.this);
                hideEmptyView();
            }

            @Override
            public void onError(CMException e) {
                AnalyticsManager.getInstance().postEvent("add.fail_reason", e.getMessage());
                AnalyticsManager.getInstance().uploadEvent();
                // Code 13 is split by provider. Yahoo only resets the form. iCloud resets it and,
                // on a first attempt, also offers the web page for an app-specific password. Other
                // providers show the message.
                if (e.code == 13) {
                    if ("yahoo".equals(provider)) {
                        hideEmptyView();
                        updateState();
                        if(isYahooReAuth){
                            AnalyticsManager.getInstance().postEvent("yahoo.fail_reason", 2, email);
                            AnalyticsManager.getInstance().uploadEvent();
                        }else {
                            AnalyticsManager.getInstance().postEvent("yahoo.fail_reason", 1, email);
                            AnalyticsManager.getInstance().uploadEvent();
                        }
                    } else if("icloud".equals(provider)) {
                        hideEmptyView();
                        updateState();
                        if (isICloudReAuth) {
                            AnalyticsManager.getInstance().postEvent("icloud.fail", 2, email);
                            AnalyticsManager.getInstance().uploadEvent();
                        } else {
                            AnalyticsManager.getInstance().postEvent("icloud.fail", 1, email);
                            AnalyticsManager.getInstance().uploadEvent();
                            // Confirm opens the iCloud web page, whose password comes back through
                            // onActivityResult. Cancel clears the password field and reopens the
                            // keyboard after 200 ms.
                            final AlertDialog dialog = new AlertDialog(AddAccountActivity.this)
                                    .setContentText(getString(R.string.icloud_login_tip))
                                    .setConfirmText(getString(R.string.app_specific_password))
                                    .setCancelText(getString(R.string.reenter_password))
                                    .setConfirmClickListener(new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(AlertDialog alertDialog) {
                                            AnalyticsManager.getInstance().postEvent("icloud.click_button", 1, email);
                                            AnalyticsManager.getInstance().uploadEvent();
                                            Intent intent = new Intent(AddAccountActivity.this, ICloudWebviewActivity.class);
                                            intent.putExtra("email", email);
                                            startActivityForResult(intent, RC_GET_AUTH_CODE_ICLOUD_WEB);
                                        }
                                    });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AnalyticsManager.getInstance().postEvent("icloud.click_button", 2, email);
                                    AnalyticsManager.getInstance().uploadEvent();
                                    password.getEditText().setText("");
                                    password.getEditText().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (typeLogin != 1) {
                                                inputManager.showSoftInput(password.getEditText(), 0);
                                            }
                                        }
                                    }, 200);
                                }
                            });

                            // isDestroyed exists from API 17. There the dialog shows only on a
                            // live activity; below 17 a failing show is caught and logged.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if (!isDestroyed()) {
                                    dialog.show();
                                }
                            }else {
                                try {
                                    dialog.show();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }else {
                        if ("other".equals(provider)) {
                            AnalyticsManager.getInstance().postEvent("other.fail", 1, email);
                            AnalyticsManager.getInstance().uploadEvent();
                        } else if ("exchange".equals(provider)) {
                            AnalyticsManager.getInstance().postEvent("exchange.fail", 1, email);
                            AnalyticsManager.getInstance().uploadEvent();
                        }
                        ToastUtils.showShortToast(AddAccountActivity.this, e.getMessage());
                        hideEmptyView();
                        updateState();
                    }
                } else if (e.code == 18
                        || e.code == 17) {
                    hideEmptyView();
                    updateState();
                } else if(e.code == 21) {
                    String t = emailAddress.editText.getText().toString();
                    int index = t.indexOf("@");
                    if (index != -1) {
                        if (index != t.length() - 1) {
                            AnalyticsManager.getInstance().postEvent("add.fail", t.substring(index + 1, t.length()));
                            AnalyticsManager.getInstance().uploadEvent();
                        }
                    }
                    ToastUtils.showShortToast(AddAccountActivity.this, e.getMessage());
                    hideEmptyView();
                    updateState();
                }else {
                    hideEmptyView();
                    updateState();
                    ToastUtils.showShortToast(AddAccountActivity.this, e.getMessage());
                }
            }
        });
    }

    /**
     * Without Google Play services there is no Gmail sign-in, so the screen shows a message and
     * closes.
     */
    private void gmailLogin(String email) {
        if (isGpAvailable) {
            if (isGpAccountAvailable(email)) {
                gpLogin(email);
            } else {
                gpLogin(null);
            }
        } else {
            ToastUtils.showShortToast(this, getResources().getString(R.string.no_goole_play));
            finish();
        }
    }

    private void outlookLogin(String email) {
        // Outlook-family login runs in a web page. Its result comes back as RC_GET_AUTH_CODE_WEB,
        // which finishes this screen.
        Intent in = new Intent(this, NewOutlookWebActivity.class);
        in.putExtra("ACTION_PROVIDER_SET", typeLogin);
        in.putExtra("email", email);
        startActivityForResult(in, RC_GET_AUTH_CODE_WEB);
    }


    private void gpLogin(String email) {
        showProgress();
        getAuthCode(email);
    }

    private void yahooLogin(String email, String pwd) {
        // An extra analytics event marks a yahoo retry after the web step. The login itself takes
        // the same IMAP path.
        if(isYahooReAuth) {
            AnalyticsManager.getInstance().postEvent("yahoo.done_ok_login", email);
            AnalyticsManager.getInstance().uploadEvent();
        }
        commonLogin(email, pwd);
    }

    private boolean isGpAccountAvailable(String email) {
        // Compares case-insensitively against each Google account on the device and logs every
        // account it checks. A null email never matches, so callers fall back to letting the user
        // choose.
        boolean found = false;
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        for (Account account : accounts) {
            LogUtils.e(account.toString());
            if (account.name.equalsIgnoreCase(email)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void gotoManuallyPage(String email, String pwd) {
        Intent in = new Intent(this, NewAccountSettingActivity.class);
        setting.email = email;
        setting.imapPwd = pwd;
        // Exchange always opens the manual page with provider exchange and posts a setting-failure
        // event. Other types pass the current provider.
        if (typeLogin == 4) {
            in.putExtra("provider", "exchange");
            AnalyticsManager.getInstance().postEvent("exchange.fail_setting", 1);
        } else {
            in.putExtra("provider", provider);
        }

        in.putExtra("setting", setting);
        startActivity(in);
    }

    private void cancelLogin() {

    }

    private boolean checkNetwork() {
        // When offline, shows the no-connection dialog and returns false, so callers skip the
        // login.
        boolean available = NetworkUtil.isNetworkAvailable(this);
        if (!available) {
            showNoNetworkDialog();
        }
        return available;
    }

    @Override
    public void showNoNetworkDialog() {
        showAlertDialog(getString(R.string.no_connection));
    }

    @Override
    public void showTimeOutDialog() {
        showAlertDialog(getString(R.string.internet_error));
    }

    @Override
    public void showManuallyDialog() {
        // Sets the flag before opening the page so later ACTION_IMAP_SETTING broadcasts do not
        // open it a second time.
        isShowManual = true;
        gotoManuallyPage(emailAddress.getText().toString(), password.getText().toString());
    }

    @Override
    public void showAccountOrPasswordError() {
        showAlertDialog(getString(R.string.wrong_account));
    }

    @Override
    public void showLoading(String loading) {
        // Shows a dark backdrop, hides the keyboard and shows progress. stopLoading undoes this
        // through hideEmptyView.
        setEmptyViewBackGround(getResources().getColor(R.color.transparent_dark_90));
        hideKeyboard();
        showProgress(loading);
    }

    @Override
    public void stopLoading() {
        hideEmptyView();
    }

    private void showAlertDialog(String content) {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setContentText(content);
        dialog.show();
    }

    private boolean alreadyAdded(String email) {
        // An existing account that is not valid can be added again; only a valid one blocks the
        // address.
        return AccountCenter.getInstance().getAccountByMailbox(email) != null
                &&
                AccountCenter.getInstance().getAccountByMailbox(email).isValid;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        onLoginFailed(connectionResult.getErrorMessage());
    }

    private void updateState() {
        if (emailAddress.isValid()) {
            if (typeLogin == 1) {
                switchToGmailState();
                return;
            }
            if (password.isValid()) {
                switchToLoginState(true);
                return;
            } else {
                if (isGMail(emailAddress.getText().toString())) {
                    switchToGmailState();
                    return;
                }
                if (isOutlook(emailAddress.getText().toString())) {
                    switchToOutlookState();
                    return;
                }
            }
        }
        switchToLoginState(false);
    }

    /**
     * The button becomes Cancel and stays enabled so a press during the login reaches the
     * LOGIN_ING case. The Google sign-in views are hidden.
     */
    private void switchToLoginIngState() {
        currentState = AddAccountState.LOGIN_ING;
        button.setText(R.string.others_CANCEL);
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.btn_white);
        button.setTextColor(getResources().getColor(R.color.color_g1));
        showLoading(null);
        gpLayout.setVisibility(View.GONE);
        gmailWebLoginTip.setVisibility(View.GONE);
    }

    /**
     * Gmail addresses need no password: the field is hidden, and Next leads to Google sign-in
     * through gmailLogin.
     */
    private void switchToGmailState() {
        currentState = AddAccountState.GMAIL;
        password.setVisibility(View.GONE);
        button.setText(R.string.next);
        button.setEnabled(true);
        setTypeFaceFontB();
        button.setTextColor(getResources().getColor(R.color.color_w3));
        button.setBackgroundResource(R.drawable.btn_blue);
        gpLayout.setVisibility(View.GONE);

        gmailWebLoginTip.setVisibility(View.VISIBLE);
    }

    private void switchToOutlookState() {
        // Uses LOGIN_ENABLED, so Next asks getProviderType, and an ACTION_GET_PROVIDER answer of
        // windows sends the address to outlookLogin.
        currentState = AddAccountState.LOGIN_ENABLED;
        password.setVisibility(View.GONE);
        button.setText(R.string.next);
        button.setEnabled(true);
        setTypeFaceFontB();
        button.setTextColor(getResources().getColor(R.color.color_w3));
        button.setBackgroundResource(R.drawable.btn_blue);
        gpLayout.setVisibility(View.GONE);
        gmailWebLoginTip.setVisibility(View.GONE);
    }

    /**
     * Light face for the Login button. setTypeFaceFontB gives the regular face used for Next.
     */
    public void setTypeFaceFontC() {
        button.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public void setTypeFaceFontB() {
        button.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    /**
     * Disabled mode uses grey text on a plain background. The password field shows for every type
     * except 1.
     */
    private void switchToLoginState(boolean enabled) {
        currentState = enabled ? AddAccountState.LOGIN_ENABLED : AddAccountState.LOGIN_DISABLED;
        if (typeLogin == 1) {
            password.setVisibility(View.GONE);
        } else {
            password.setVisibility(View.VISIBLE);
        }
        button.setText(R.string.login);
        setTypeFaceFontC();
        button.setTextColor(enabled ? getResources().getColor(R.color.color_w3) : getResources().getColor(R.color.color_g2));
        button.setBackgroundResource(enabled ? R.drawable.btn_blue : R.color.color_w);
        button.setEnabled(enabled);
        // The Google sign-in block shows only when Play services are available and the Gmail type
        // is chosen.
        if (isGpAvailable && typeLogin == 1) {
            gpLayout.setVisibility(View.VISIBLE);
        } else {
            gpLayout.setVisibility(View.GONE);
        }
        gmailWebLoginTip.setVisibility(View.GONE);
    }

    private boolean isGMail(String email) {
        // Lower-casing first makes the domain match case-insensitive.
        return email.toLowerCase().endsWith("@gmail.com");
    }

    private boolean isOutlook(String email) {
        return email.toLowerCase().endsWith("@outlook.com") ||
                email.toLowerCase().endsWith("@hotmail.com") ||
                email.toLowerCase().endsWith("@live.com") ||
                email.toLowerCase().endsWith("@msn.com") ||
                email.toLowerCase().endsWith("@passport.com");
    }

    private String getEmailDomain(String email) {
        int index = email.indexOf('@');
        return email.substring(index + 1);
    }

    private boolean isGooglePlayServiceAvailable() {
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        int status = ga.isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts; any other status, such as an update being needed, is treated as
        // unavailable.
        return status == ConnectionResult.SUCCESS;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in result. On success with a stored code of 20 for the email, it revokes
        // access and restarts sign-in. Otherwise it exchanges the server auth code through
        // GMailLoginHelper. A failed or missing result removes the progress view.
        if (requestCode == RC_GET_AUTH_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    showProgress();
                    GoogleSignInAccount acct = result.getSignInAccount();
                    final String auth_code = acct.getServerAuthCode();
                    final String email = acct.getEmail();
                    if (accountResult.get(email) != null && accountResult.get(email) == 20) {
                        revokeAccess(email, true);
                    } else {
                        gmailLoginHelper.gmailLogin(email, auth_code, new ILoginListener() {
                            @Override
                            public void onSuccess() {
                                MainActivity.start(AddAccountActivity.this);
                            }

                            @Override
                            public void onError(CMException e) {
                                // Stores the error code for this email so the next sign-in result
                                // can see it, and code 20 restarts sign-in at once. Trace: the
                                // first exchange fails with 20 and the map stores 20. getAuthCode
                                // opens sign-in again, and the new result sees 20 and calls
                                // revokeAccess. A successful revoke stores 0 and calls
                                // getAuthCode, and the third result does a normal exchange.
                                accountResult.put(email, e.code);
                                if (e.code == 20) {
                                    getAuthCode(email);
                                } else {
                                    hideEmptyView();
                                    onLoginFailed(e.getMessage());
                                }
                            }
                        });
                    }
                } else {
                    stopLoading();
                }
            } else {
                stopLoading();
            }
        } else if (requestCode == RC_GET_AUTH_CODE_WEB) {
            // Any result from the web login, OK or not, ends this screen with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == RC_GET_AUTH_CODE_YAHOO_WEB) {
            // A yahoo web step that returns a password fills the field and retries at once. With
            // no data, the stored pwd is reused and a different notice is shown.
            if (resultCode == RESULT_OK) {
                isYahooReAuth = true;
                if (data != null) {
                    String s = data.getStringExtra("password");
                    password.getEditText().setText(s);
                    pwd = s;
                    mTvAdvancedSetting.setText(getString(R.string.wrong_password));
                } else {
                    mTvAdvancedSetting.setText(getString(R.string.wrong_password2));
                }
                yahooLogin(email, pwd);
            }
        } else if (requestCode == RC_GET_RESOLUTION) {
            // If the user resolved the Play services problem, sign-in restarts for the email
            // field; otherwise a retry message is shown.
            if (resultCode == RESULT_OK) {
                getAuthCode(email);
            } else {
                onLoginFailed(getString(R.string.please_try_again));
            }
        } else if (requestCode == RC_GET_AUTH_CODE_ICLOUD_WEB) {
            // The returned password goes into the field, and the login reruns with the current
            // text of both fields, tagged as an iCloud re-auth.
            if (resultCode == RESULT_OK) {
                isICloudReAuth = true;
                // The app-specific password comes back grouped with dashes; drop them
                String password = data.getStringExtra("password");
                // Example: "abcd-efgh-ijkl" splits into three parts and joins to "abcdefghijkl".
                String[] contents = password.split("-");
                StringBuffer tmp = new StringBuffer();
                for(int i = 0;i<contents.length;i++){
                    tmp.append(contents[i]);
                }
                password = tmp.toString();
                this.password.getEditText().setText(password);
                email = emailAddress.getText().toString();
                pwd = this.password.getText().toString();
                commonLogin(email, pwd);
            }
        }
    }

    /**
     * Shared failure path: shows the message as a toast and removes the progress view.
     */
    private void onLoginFailed(String message) {
        ToastUtils.showShortToast(this, message);
        stopLoading();
    }

    /**
     * Builds a Google sign-in client that asks for mail, read-only contacts and profile scopes
     * plus a server auth code. The work is posted to the app's work handler because
     * blockingConnect waits for the connection. On connect it opens the sign-in page for
     * RC_GET_AUTH_CODE; otherwise it starts the error resolution, which answers as
     * RC_GET_RESOLUTION.
     */
    private void getAuthCode(final String email) {
        AppContext.getInstance().workHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://mail.google.com/"),
                                new Scope("https://www.googleapis.com/auth/contacts.readonly"),
                                new Scope("https://www.googleapis.com/auth/userinfo.profile"))
                        .requestEmail()
                        .requestProfile()
                        .requestServerAuthCode(serverClientId);

                // A non-empty email preselects that account in the sign-in flow.
                if (!TextUtils.isEmpty(email)) {
                    gsoBuilder.setAccountName(email);
                }

                GoogleSignInOptions gso = gsoBuilder.build();

                mGoogleApiClient = new GoogleApiClient.Builder(AddAccountActivity.this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

                ConnectionResult result = mGoogleApiClient.blockingConnect();
                if (result.isSuccess()) {
                    // Clears the default account so sign-in does not silently reuse the previously
                    // chosen one.
                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
                } else {
                    try {
                        result.startResolutionForResult(AddAccountActivity.this, RC_GET_RESOLUTION);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED to the caller when the user backs out.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending IMAP login so its callbacks do not touch this destroyed screen.
        if (mCallLogin != null) {
            mCallLogin.cancel();
        }
    }

    /**
     * Revokes the app's access through the client built by the last getAuthCode, waiting up to 60
     * seconds on the work handler. On success it stores 0 for the email, so the next result is
     * exchanged normally, and restarts sign-in when relogin is true. On failure with relogin set,
     * it shows a retry message.
     */
    private void revokeAccess(final String email, final boolean relogin) {
        AppContext.getInstance().workHandler.post(new Runnable() {
            @Override
            public void run() {
                Status status = Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).await(60, TimeUnit.SECONDS);
                if (status.isSuccess()) {
                    accountResult.put(email, 0);
                    if (relogin) {
                        getAuthCode(email);
                    }
                } else {
                    if (relogin) {
                        onLoginFailed(getString(R.string.please_try_again));
                    }
                }
            }
        });
    }

    /**
     * Second Google login path through AppAuth. It fetches the provider's discovery configuration
     * and, on success, builds an authorization-code request and opens it in a custom tab. A fetch
     * error ends the flow without any message.
     */
    public void gmailLoginAppauthInit() {
        mAuthService = new AuthorizationService(this);

        final IdentityProvider idp = IdentityProvider.GOOGLE;
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback retrieveCallback =
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        if (ex == null) {
                            makeAuthRequest(serviceConfiguration, idp);
                        }
                    }
                };

        idp.retrieveConfig(this, retrieveCallback);
    }

    private void makeAuthRequest(@NonNull AuthorizationServiceConfiguration serviceConfig,
                                 @NonNull IdentityProvider idp) {
        AuthorizationRequest authRequest =
                new AuthorizationRequest.Builder(
                        serviceConfig,
                        idp.getClientId(),
                        "code",
                        idp.getRedirectUri()).setScope(idp.getScope()).build();
        // After authorization the result goes to TokenActivity, carrying the request, discovery
        // document, client secret and the email field.
        mAuthService.performAuthorizationRequest(
                authRequest,
                TokenActivity.createPostAuthorizationIntent(
                        this,
                        authRequest,
                        serviceConfig.discoveryDoc,
                        idp.getClientSecret(),
                        email),
                mAuthService.createCustomTabsIntentBuilder()
                        .setToolbarColor(getCustomTabColor())
                        .build());
    }

    @TargetApi(23)
    private int getCustomTabColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(R.color.colorAccent);
        } else {
            return getResources().getColor(R.color.colorAccent);
        }
    }
}
