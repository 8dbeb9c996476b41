/*
 * Exchange account form: it prefills its fields from the IMAPSetting in its arguments. On login it
 * copies the fields back into that same setting, marks it as Exchange and hands it to
 * IMAPAddAccountHelper. Login can start from the form's button or from the LOGIN item this
 * fragment adds to the host's nav bar. Both paths show a progress dialog, keep the returned
 * HttpCall in mCallLOgin, open MainActivity on success and show a generic failure dialog on error.
 * onDestroyView cancels the tracked request when the view goes away.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.imap;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.exception.CMException;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.addaccount.ILoginListener;
import com.belrador.letterchat.ui.activities.addaccount.IMAPSetting;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.ToggleView;

import vic.common.network.HttpCall;

public class NewExchangeSettingFragment extends BaseFragment implements ToggleView.OnToggleCheckedListener {

    EditText emailView, exAccountView;
    EditText exServerView;
    EditText exDomainView;
    EditText exPwdView;
    Button btnLogin;
    public static final String Extra_Setting = "setting";
    IMAPSetting setting;
    InputMethodManager inputManager;

    public static final int RESULT_LOGIN = 0;
    public static final int RESULT_CONFIG = 1;
    /**
     * Holds the latest login request only so onDestroyView can cancel it; a second login
     * overwrites it with the newer call.
     */
    HttpCall mCallLOgin;
    IMAPAddAccountHelper loginHelper = new IMAPAddAccountHelper();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_exchange_setting;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View view, Bundle savedInstanceState) {
        emailView = (EditText) findView(view, R.id.layout_exchange_advace_email_address);
        exAccountView = (EditText) findView(view, R.id.layout_exchange_advace_user_name);
        exServerView = (EditText) findView(view, R.id.layout_exchange_advace_server);
        exDomainView = (EditText) findView(view, R.id.layout_exchange_advace_domain);
        exPwdView = (EditText) findView(view, R.id.layout_exchange_advace_password);
        btnLogin = (Button) findView(view, R.id.layout_exchange_advace_btn);
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The user name field takes focus, and the keyboard is requested 200 ms later so the
        // freshly created view has time to attach before showSoftInput is called.
        exAccountView.requestFocus();
        exAccountView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(exAccountView, 0);
            }
        }, 200);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until the helper answers. The form values overwrite
                // the setting object in place, and type and provider are forced to "exchange"
                // whatever the activity passed in.
                final AlertDialog dialog = new AlertDialog(getActivity(), 5);
                dialog.show();
                setting.type = "exchange";
                setting.provider = "exchange";
                setting.email = emailView.getText().toString();
                setting.exAccount = exAccountView.getText().toString();
                setting.exDomain = exDomainView.getText().toString();
                setting.exPwd = exPwdView.getText().toString();
                setting.exServer = exServerView.getText().toString();
                // Callbacks arrive through the helper's runOnMainThread wrapper; onSuccess closes
                // the progress dialog and opens MainActivity.
                mCallLOgin = loginHelper.login(setting, new ILoginListener() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        MainActivity.start(getActivity());
                    }

                    @Override
                    public void onError(CMException e) {
                        // The message is always the generic imap_setting_fail text; the
                        // exception's code and error are not shown to the user.
                        dialog.cancel();
                        AlertDialog alertDialog = new AlertDialog(getActivity()).setConfirmText(getString(R.string.ok)).setContentText(getString(R.string.imap_setting_fail));
                        // Activity.isDestroyed exists only from API 17. Newer devices therefore
                        // skip the dialog for a destroyed activity, while older ones try to show
                        // it and swallow any failure.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!getActivity().isDestroyed()) {
                                alertDialog.show();
                            }
                        } else {
                            try {
                                alertDialog.show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts the setting into the arguments under Extra_Setting, where init reads it back. Fragment
     * arguments are kept when Android recreates the fragment.
     */
    public static NewExchangeSettingFragment getInstance(IMAPSetting setting) {
        NewExchangeSettingFragment mInstance = new NewExchangeSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable(Extra_Setting, setting);
        mInstance.setArguments(args);
        return mInstance;
    }

    public static NewExchangeSettingFragment getInstance() {
        return getInstance(null);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The fields must already be bound by createView before setText is called. This setting
        // object is also the one both login paths later write into.
        setting = (IMAPSetting) getArguments().getSerializable(Extra_Setting);
        emailView.setText(setting.email);
        exPwdView.setText(setting.exPwd);
        exServerView.setText(setting.exServer);
        exDomainView.setText(setting.exDomain);
        exAccountView.setText(setting.exAccount);
    }

    @Override
    public void onChecked(View v, boolean isOn) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the most recent call is tracked, so this stops the latest login still in flight.
        if (mCallLOgin != null) {
            mCallLOgin.cancel();
        }
    }

    @Override
    public void initTitle(NavBarView navbarView) {
        super.initTitle(navbarView);
        navbarView.setTitle(getString(R.string.others_Add_Account));
        navbarView.setSubtitle(null);
        // Back in the nav bar goes through the activity's normal back handling, the same as the
        // hardware key.
        navbarView.setHomeIcon(R.mipmap.icon_toolbar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        navbarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                // The single LOGIN item gets id 0, which onOptionsItemSelected matches below.
                menu.addItem(0, 0, getString(R.string.login_up_case), true);
                menu.getMenuItem(0).setEnable(true);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                int itemId = item.getItemId();
                if (itemId == 0) {
                    // Logs the press before the result is known. Success and failure are logged
                    // separately, each with the email address.
                    AnalyticsManager.getInstance().postEvent("exchange.fail_setting_login_button", 1);
                    final AlertDialog dialog = new AlertDialog(getActivity(), 5);
                    // Unlike the form button, this path wraps show() and dismiss() in try/catch,
                    // so a failing dialog call does not stop the login.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setting.type = "exchange";
                    setting.provider = "exchange";
                    setting.email = emailView.getText().toString();
                    setting.exAccount = exAccountView.getText().toString();
                    setting.exDomain = exDomainView.getText().toString();
                    setting.exPwd = exPwdView.getText().toString();
                    setting.exServer = exServerView.getText().toString();
                    mCallLOgin = loginHelper.login(setting, new ILoginListener() {
                        @Override
                        public void onSuccess() {
                            AnalyticsManager.getInstance().postEvent("exchange.success", 1, setting.email);
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            MainActivity.start(getActivity());
                        }

                        @Override
                        public void onError(CMException e) {
                            dialog.cancel();
                            AnalyticsManager.getInstance().postEvent("exchange.fail", 1, setting.email);
                            // The failure dialog is built only while the fragment is still
                            // attached, since getString and getActivity need a host activity.
                            if (isAdded() && getActivity() != null)
                            {
                                AlertDialog alertDialog = new AlertDialog(getActivity()).setConfirmText(getString(R.string.ok)).setContentText(getString(R.string.imap_setting_fail));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    if (!getActivity().isDestroyed()) {
                                        alertDialog.show();
                                    }
                                } else {
                                    try{
                                        alertDialog.show();
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                    // Returning true marks the LOGIN item as handled. Any other id returns false
                    // so the host can process it.
                    return true;
                }
                return false;
            }
        });
    }
}
