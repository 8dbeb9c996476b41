/*
 * Callback that hands over a built ad View together with its AdvData.
 */
package com.seltarix.lockscreen.sdk.impl;

import android.view.View;

import com.meldabex.adv.help.entity.AdvData;

public interface OnAdvViewReceiveListener {

	void onAdvViewReceive(View advView, AdvData data);
}
