/*
 * Callbacks a screen implements so the add-account flow can show loading, login errors and setup
 * dialogs.
 */
package com.belrador.letterchat.ui.activities.addaccount;

public interface IAddAccountsView {
    void showLoading(String text);

    void showManuallyDialog();

    void showAccountOrPasswordError();

    void showTimeOutDialog();

    void showNoNetworkDialog();

    void stopLoading();
}
