/*
 * Lifecycle contract with create, resume, pause and destroy callbacks, each of which receives a
 * Context.
 */
package com.seltarix.lockscreen.sdk.impl;

import android.content.Context;

public interface ChargeLifeCycle {

	void onChargeCreate(Context c);

	void onChargeResume(Context c);

	void onChargePause(Context c);

	void onChargeDestroy(Context c);
}
