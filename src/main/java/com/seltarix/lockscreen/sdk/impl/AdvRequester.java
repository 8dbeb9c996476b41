/*
 * Contract for getting an ad view, which is delivered to an OnAdvViewReceiveListener instead of
 * returned, plus a teardown hook.
 */
package com.seltarix.lockscreen.sdk.impl;

import android.content.Context;

public interface AdvRequester {

	void getAdvView(Context context, OnAdvViewReceiveListener onAdvViewReceiveListener);

	void onDestory();
}
