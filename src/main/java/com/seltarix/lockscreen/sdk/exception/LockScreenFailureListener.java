/*
 * Callback contract that receives a lock-screen exception together with the Context in which it
 * arose.
 */
package com.seltarix.lockscreen.sdk.exception;

import android.content.Context;

 public interface LockScreenFailureListener
{
    public void onFailure(LockScreenException exception, Context context);
}
