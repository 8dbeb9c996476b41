/*
 * Drives MainActivity through a network loss and a recovery under Robolectric and checks that its
 * offline banner follows. The test keeps the connectivity manager's current network info, puts a
 * disconnected Wi-Fi info in its place on the shadow, and sends the connectivity-change broadcast
 * so the activity looks at the network again. It then puts the kept info back and broadcasts once
 * more. Each broadcast is followed by TestApp.run so the activity's reaction is done before the
 * banner's visibility is read.
 */
package com.belrador.letterchat.ui.activities.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A connectivity change reaches MainActivity, whose offline banner shows and goes again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBannerTest {

    @Test
    public void theOfflineBannerFollowsTheNetwork() throws Exception {
        TestApp.signIn("dora@example.org");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.run(500);
        View banner = main.findViewById(R.id.activity_main_rl_networkState);
        // With the shadow's starting network state, the banner is hidden before any change is
        // made.
        assertEquals(View.GONE, banner.getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting info is kept so the last step can restore exactly the network the app began
        // with.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Setting the shadow alone notifies nobody; only the broadcast on the next line prompts
        // the activity to read the network again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.run(2000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // it says so, and takes room on the screen
        assertNotNull(TestApp.textView(banner, "No connection"));
        // A positive height shows the banner was laid out after the change, not just flagged
        // visible.
        assertTrue(banner.getHeight() > 0);

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.run(2000);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
