package com.belrador.letterchat.ui.activities.thread;

import android.util.Pair;
import android.view.View;

import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.thread.item.AbsMessageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The mail tab lists All Inboxes of both accounts newest first; scrolling down loads older threads, a pull at the top newer ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreadListTest {

    @Test
    public void allInboxesListsBothAccountsNewestFirstAndScrollingLoadsOlder() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        for (int i = 0; i < 12; i++) {
            Mails.send(i % 2 == 0 ? ann : bob, i % 2 == 0 ? "bob@example.org" : "ann@example.org", "mail " + i);
            Thread.sleep(1000); // the API's times are in seconds
        }
        ShadowView.setUseRealDrawTraversals(true); // the pull needs drawn frames
        MainActivity main = Mails.openMain();
        TestApp.runUntil(() -> Mails.shown(main).size() >= 10);
        List<CMThread> first = Mails.shown(main);
        assertEquals(Mails.subjects(main).toString(), 10, first.size());
        assertEquals("mail 11", first.get(0).subject);
        for (int i = 1; i < first.size(); i++) {
            assertTrue(Mails.subjects(main).toString(), first.get(i - 1).sendts >= first.get(i).sendts);
        }
        assertTrue(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:mail 11")
                && Mails.subjects(main).contains("bob@example.org:mail 11"));
        // the threads table caches what was shown
        CMThread last = first.get(first.size() - 1);
        assertNotNull(ThreadDao.queryThreadById(last.accountID, last.folderTag, last.id));

        // scrolling to the end binds the loading row, which asks for Older
        Mails.list(main).scrollToPosition(Mails.list(main).getAdapter().getItemCount() - 1);
        TestApp.runUntil(() -> Mails.shown(main).size() > 10);
        List<String> all = Mails.subjects(main);
        assertTrue(all.toString(), all.size() > 10 && all.contains("ann@example.org:mail 4") && all.contains("bob@example.org:mail 4"));

        // a pull at the top asks for Newer
        Mails.send(ann, "bob@example.org", "mail 12");
        Mails.list(main).scrollToPosition(0);
        TestApp.pullDown((View) Mails.list(main).getParent());
        TestApp.runUntil(() -> "mail 12".equals(Mails.shown(main).get(0).subject));
        assertEquals(Mails.subjects(main).toString(), "mail 12", Mails.shown(main).get(0).subject);

        // a diff that takes one row out of the middle and the last two, as ranges of the old list
        List<AbsMessageItem> before = new ArrayList<>(((ThreadListAdapter<AbsMessageItem>) Mails.list(main).getAdapter()).getItems());
        int n = before.size();
        List<AbsMessageItem> after = new ArrayList<>(before.subList(0, n - 2));
        after.remove(2);
        Mails.mailTab(main).diffDisplay(after, Arrays.asList(Pair.create(2, 1), Pair.create(n - 2, 2)), null);
        TestApp.run(300);
        assertEquals(after, ((ThreadListAdapter<AbsMessageItem>) Mails.list(main).getAdapter()).getItems());
    }
}
