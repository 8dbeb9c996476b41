/*
 * Seeds a traffic day thirty days back on the server and works out the expected totals from the
 * server's own traffic map. It then checks that the two pages of DataSavingActivity's ViewPager
 * show those totals, formatted by FileUtils.formetFileSize. Page 0 holds the sum over all days and
 * page 1 holds today's figure.
 */
package com.belrador.letterchat.ui.activities.setting;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.setting.datasaving.DataSavingActivity;
import com.common.lib.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.held;
import static com.belrador.letterchat.ui.activities.me.NotificationSettingsTest.meTab;
import static com.belrador.letterchat.ui.activities.setting.GeneralSettingsTest.open;
import static org.junit.Assert.assertEquals;

/** The data saving screen shows the stand-in's traffic figures. */
@RunWith(RobolectricTestRunner.class)
public class DataSavingTest {

    /**
     * Reads the flow text on one page of the pager; page 0 and page 1 are the pager's first two
     * children.
     */
    private static String flow(ViewPager pager, int page) {
        return ((TextView) pager.getChildAt(page).findViewById(R.id.item_data_saving_txt_flow)).getText().toString();
    }

    @Test
    public void theTrafficScreenShowsTheServersFigures() throws Exception {
        CMAccount account = TestApp.signIn("tom@example.org");
        GeneralSettingsActivity general = open(meTab());
        // the start's mail requests (which the stand-in counts) are done before the figures are asked for
        TestApp.run(3000);
        // Days since the epoch, at 86400000 ms a day; for example 1700000000000 ms gives day
        // 19675.
        long today = System.currentTimeMillis() / 86400000L;
        // The traffic map is keyed by the day number as a string, and the first long of each entry
        // is the figure summed here. The entry thirty days old counts toward the total but not
        // toward today.
        held(account.mailbox).traffic.put(Long.toString(today - 30), new long[]{200000, 400000});
        // Sums the first long of every day, the seeded one included.
        long all = 0;
        for (long[] day : held(account.mailbox).traffic.values()) {
            all += day[0];
        }
        // The second page is expected to equal today's entry alone, which exists from the start-up
        // mail requests.
        long week = held(account.mailbox).traffic.get(Long.toString(today))[0];
        general.findViewById(R.id.fragment_me_manage_flow).performClick();
        DataSavingActivity saving = Robolectric.buildActivity(DataSavingActivity.class, next(general, DataSavingActivity.class)).setup().get();
        final ViewPager pager = saving.findViewById(R.id.activity_data_saving_viewpager);
        // Waits until the first page leaves its initial "0" before comparing.
        TestApp.runUntil(() -> !"0".equals(flow(pager, 0)));
        assertEquals(FileUtils.formetFileSize(all), flow(pager, 0));
        assertEquals(FileUtils.formetFileSize(week), flow(pager, 1));
    }
}
