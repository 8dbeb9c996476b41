/*
 * Hosts a fragment push stack whose first screen comes from the launching intent, and closes
 * itself once that stack is empty. It asks for runtime permissions on each creation and forwards
 * resume, pause and touch events to the shared ActivityObserver.
 */
package com.bugtags.library.obfuscated;

import android.os.Bundle;
import android.view.MotionEvent;

import io.bugtags.ui.R;

public class BtgActivity extends PushActivityBase implements ViewClickDetector.EventDispatchCallback {

    /**
     * Read from the intent's "location_needed" extra and passed to both PermissionHelper calls, so
     * the request and its result handling see the same flag.
     */
    protected boolean locationNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btg_activity);
        // The first fragment is pushed only on a fresh start with no saved state. A missing "type"
        // counts as 100, which opens MainFragment with all intent extras; 300 opens
        // FeedbackFragment with no arguments; any other value pushes nothing.
        if (null == savedInstanceState && getIntent() != null) {
            int type = getIntent().getIntExtra("type", 100);
            if (type == 100) {
                pushFragmentToPushStack(MainFragment.class, getIntent().getExtras(), false, 0);
            } else if (type == 300) {
                pushFragmentToPushStack(FeedbackFragment.class, null, false, 0);
            }
        }
        // Read on every creation, since the intent is kept when the activity is recreated.
        if (getIntent() != null) {
            locationNeeded = getIntent().getBooleanExtra("location_needed", false);
        }

        PermissionHelper.requestPermissions(this, locationNeeded);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(locationNeeded, requestCode, permissions, grantResults);
    }

    @Override
    public void onStackEmpty(FragmentStackPacket stackPacket) {
        super.onStackEmpty(stackPacket);
        // With no fragment left there is nothing to show, so the activity closes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityObserver.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityObserver.getInstance().onPause(this);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.pushContainer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The observer sees every touch before normal dispatch and has no effect on the return
        // value.
        ActivityObserver.getInstance().onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
