/*
 * A fragment form for entering IMAP and SMTP server details by hand and submitting them as an
 * account login. The IMAPSetting passed in through the fragment arguments is read in init to
 * prefill the text fields and the two SSL toggles. Toggle changes are written back into that same
 * object at once through onChecked. The text fields are copied into it only when the login menu
 * item is tapped, and then the object is handed to the helper's login call. The call handle is
 * kept so it can be cancelled when the view goes away, and its listener either opens the main
 * screen or shows a failure dialog.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.imap;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.IMAPSetting;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.me.layout.NotificationItemLayout;
import com.belrador.letterchat.ui.layout.ToggleView;

import vic.common.network.HttpCall;

public class NewImapSettingFragment extends BaseFragment implements ToggleView.OnToggleCheckedListener {

    /**
     * Both SSL rows register this fragment as their listener in createView, so the view identity
     * decides which flag of the shared setting gets the new state. Any other view is ignored.
     * Because the flags are stored immediately, they are already current when the login handler
     * passes the setting on.
     */
    @Override
    public void onChecked(View v, boolean checked) {
        if (v.equals(imapSecurityView)) {
            setting.imapSecurity = checked;
        }
        else if (v.equals(smtpSecurityView)) {
            setting.smtpSecurity = checked;
        }
    }

    /**
     * Bundle key under which getInstance stores the serializable setting and init reads it back.
     */
    public static final String Extra_Setting = "setting";

    EditText emailView;

    EditText imapServerView;

    EditText imapPortView;

    EditText imapPwdView;

    NotificationItemLayout imapSecurityView;

    EditText smtpAccountView;

    EditText smtpServerView;

    EditText smtpPortView;

    EditText smtpPwdView;

    NotificationItemLayout smtpSecurityView;

    /**
     * Shared state: it is filled from the arguments, edited by the toggles and the login handler,
     * and then passed as a whole to the login call.
     */
    IMAPSetting setting;

    IMAPAddAccountHelper interactor = new IMAPAddAccountHelper();

    public static final int RESULT_LOGIN = 0;
    public static final int RESULT_CONFIG = 1;

    /**
     * Puts the setting into the fragment arguments instead of a field, so it is still available
     * when the system recreates the fragment.
     */
    public static NewImapSettingFragment getInstance(IMAPSetting setting) {
        NewImapSettingFragment mInstance = new NewImapSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable(Extra_Setting, setting);
        mInstance.setArguments(args);
        return mInstance;
    }

    public static NewImapSettingFragment getInstance() {
        return getInstance(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_imap_setting;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View view, Bundle savedInstanceState) {
        // All views must be bound here before init runs, because init writes into them without
        // null checks.
        emailView = findView(view,R.id.layout_imap_advace_email_address);
        imapServerView = findView(view,R.id.layout_imap_advace_server);
        imapPortView = findView(view,R.id.layout_imap_advace_port);
        imapPwdView = findView(view,R.id.layout_imap_advace_password);
        imapSecurityView = findView(view,R.id.layout_imap_advance_ssl);

        smtpAccountView = findView(view,R.id.layout_smtp_advace_user_name);
        smtpServerView = findView(view,R.id.layout_smtp_advace_server);
        smtpPortView = findView(view,R.id.layout_smtp_advace_port);
        smtpPwdView = findView(view,R.id.layout_smtp_advace_password);
        smtpSecurityView = findView(view,R.id.layout_stmp_advance_ssl);

        // Without these registrations the toggles would change only on screen and never reach the
        // setting.
        imapSecurityView.setOnToggleCheckedListener(this);
        smtpSecurityView.setOnToggleCheckedListener(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The setting comes from the arguments, so the fragment must be created through
        // getInstance.
        setting = (IMAPSetting) getArguments().getSerializable(Extra_Setting);
        emailView.setText(setting.email);
        imapPwdView.setText(setting.imapPwd);
        imapServerView.setText(setting.imapServer);
        imapPortView.setText(setting.imapPort);
        smtpServerView.setText(setting.smtpServer);
        smtpPortView.setText(setting.smtpPort);

        //initLayout
        imapSecurityView.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        imapSecurityView.setLabel(getString(R.string.ssl));
        smtpSecurityView.setToggleResId(R.mipmap.toggle_on, R.mipmap.toggle_off);
        smtpSecurityView.setLabel(getString(R.string.ssl));

        // The security flags are boxed Booleans, and null means unset, so in that case each toggle
        // keeps whatever state the layout gives it.
        if (setting.imapSecurity != null)imapSecurityView.setChecked(setting.imapSecurity,false);
        if (setting.smtpSecurity != null)smtpSecurityView.setChecked(setting.smtpSecurity, false);
    }

    /**
     * Handle of the pending login request; it stays null until the first login tap and is
     * cancelled in onDestroyView.
     */
    HttpCall mCallLogin;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCallLogin != null)mCallLogin.cancel();
    }

    @Override
    public void initTitle(NavBarView navbarView) {
        super.initTitle(navbarView);
        navbarView.setTitle(getString(R.string.others_Add_Account));
        navbarView.setSubtitle(null);
        navbarView.setHomeIcon(R.mipmap.icon_toolbar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        navbarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // Adds a single item with id 0, which is the id that onOptionsItemSelected checks
                // for.
                menu.addItem(0,0,getString(R.string.login_up_case),true);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                final int id = item.getItemId();
                // When the email is empty, a toast is shown and the code falls through to return
                // false, so the tap is not reported as consumed. Only a non-empty email starts a
                // login.
                if (id == 0){//login
                    if (TextUtils.isEmpty(emailView.getText().toString()))
                        ToastUtils.showShortToast(getActivity(),getString(R.string.enter_email_tip));
                    else {
                        // This progress dialog is closed in both callbacks, but only while the
                        // fragment is still attached.
                        final AlertDialog dialog = new AlertDialog(getActivity(), 5);
                        dialog.show();
                        // The type is set to "imap" on every attempt, and the current text of the
                        // email, port, server and password fields overwrites the values that were
                        // prefilled.
                        setting.type = "imap";
                        setting.email = emailView.getText().toString();
                        setting.smtpPort = smtpPortView.getText().toString();
                        setting.smtpServer = smtpServerView.getText().toString();
                        setting.imapPort = imapPortView.getText().toString();
                        setting.imapPwd = imapPwdView.getText().toString();
                        setting.imapServer = imapServerView.getText().toString();
                        // The returned call replaces any earlier handle, so onDestroyView cancels
                        // only the latest request.
                        mCallLogin = interactor.login(setting, new ILoginListener() {
                            @Override
                            public void onSuccess() {
                                // The callback can arrive after the user has left, so the UI work
                                // and the main screen start happen only while the fragment is
                                // attached. The success event is posted inside this guard.
                                if (isAdded() && getActivity()!= null) {
                                    dialog.dismiss();
                                    MainActivity.start(getActivity());
                                    AnalyticsManager.getInstance().postEvent("other.success", 2);
                                }
                            }

                            @Override
                            public void onError(CMException e) {
                                // The failure event is posted before the attachment check, so it
                                // is recorded even if the fragment is already gone.
                                AnalyticsManager.getInstance().postEvent("other.fail", 2);
                                if (isAdded() && getActivity()!= null) {
                                    if (dialog != null)
                                        dialog.cancel();

                                    AlertDialog dialog1 = new AlertDialog(getActivity()).setConfirmText(getString(R.string.ok)).setContentText("Setting failed.Please try again.We will set up your email account asap.");
                                    // From API 17 the activity's isDestroyed state can be checked
                                    // before showing the dialog. Older versions just try to show
                                    // it and catch whatever show throws.
                                    if (Build.VERSION.SDK_INT >= 17) {
                                        if (!getActivity().isDestroyed())
                                            dialog1.show();
                                    } else {
                                        try {
                                            dialog1.show();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        // Returns true only after a login has been started.
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
