/*
 * Reports the result of a login attempt: success, or failure with a CMException.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import com.belrador.letterchat.common.exception.CMException;

public interface ILoginListener {
    void onSuccess();

    void onError(CMException e);
}
