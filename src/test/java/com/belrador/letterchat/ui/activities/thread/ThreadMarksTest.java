package com.belrador.letterchat.ui.activities.thread;

import android.view.View;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Read, flag and trash change the row or the list at once (undo brings it back) and the stand-in's state after the undo bar hides; Flagged lists the flagged mail. */
@RunWith(RobolectricTestRunner.class)
public class ThreadMarksTest {

    private static CMThread shown(MainActivity main, String subject) {
        for (CMThread thread : Mails.shown(main)) {
            if (subject.equals(thread.subject)) return thread;
        }
        return null;
    }

    /** Read and Trash from the long press menu, Flag from a swipe set to flag; each lands on the stand-in after the undo bar hides. */
    @Test
    public void readFlagAndTrashReachTheBackend() throws Exception {
        AppContext.getInstance().commonSetting.setSwipeLToR("Flag");
        AppContext.getInstance().commonSetting.setSwipeRToL("Flag");
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount zoe = Mails.outsider("zoe@example.net");
        Mails.send(zoe, "ann@example.org", "seen it");
        Mails.send(zoe, "ann@example.org", "star me");
        Mails.send(zoe, "ann@example.org", "junk");
        MainActivity main = Mails.openMain();
        TestApp.runUntil(() -> Mails.subjects(main).contains("ann@example.org:junk"));
        assertTrue(shown(main, "seen it").unReadCount > 0);

        // each row changes at once, before the undo bar hides and the change reaches the stand-in; undo brings it back
        ThreadActionsTest.pick(main, "seen it", R.string.thread_Read, R.string.font_icon_read);
        TestApp.run(1000);
        assertEquals(0, shown(main, "seen it").unReadCount);
        assertFalse(Mails.heldThread(ann, "FOLDER:Inbox", "seen it").getBooleanValue("read_status"));
        Mails.click(main.findViewById(android.R.id.content), main.getString(R.string.undo));
        TestApp.run(1000);
        assertTrue(shown(main, "seen it").unReadCount > 0);

        SnoozeTest.swipeRight(main, Mails.row(main, "star me"));
        assertEquals(1, shown(main, "star me").flagged);
        assertFalse(Mails.heldThread(ann, "FOLDER:Inbox", "star me").getBooleanValue("flagged"));
        TestApp.runUntil(() -> Mails.held(ann, "MARK:Flagged").contains("star me"));
        assertTrue(Mails.heldThread(ann, "FOLDER:Inbox", "star me").getBooleanValue("flagged"));
        // a sync that clears the local cache leaves the list empty for a moment
        TestApp.runUntil(() -> shown(main, "star me") != null && shown(main, "star me").flagged == 1);
        assertEquals(1, shown(main, "star me").flagged);

        ThreadActionsTest.pick(main, "seen it", R.string.thread_Read, R.string.font_icon_read);
        TestApp.runUntil(() -> Mails.heldThread(ann, "FOLDER:Inbox", "seen it").getBooleanValue("read_status"));
        assertTrue(Mails.heldThread(ann, "FOLDER:Inbox", "seen it").getBooleanValue("read_status"));
        TestApp.runUntil(() -> shown(main, "seen it") != null && shown(main, "seen it").unReadCount == 0);
        assertEquals(0, shown(main, "seen it").unReadCount);

        ThreadActionsTest.pick(main, "junk", R.string.others_Trash, R.string.font_icon_delete);
        TestApp.run(500);
        assertNull(shown(main, "junk"));
        TestApp.runUntil(() -> Mails.held(ann, "FOLDER:Trash").contains("junk"));
        assertFalse(Mails.held(ann, "FOLDER:Inbox").contains("junk"));
        assertNull(shown(main, "junk"));

        // the account's Inbox holds the flagged thread's messages flagged; Flagged lists those
        View drawer = main.findViewById(R.id.activity_main_naviagtion_layout);
        Mails.click(drawer, "ann@example.org");
        TestApp.runUntil(() -> !MessageDao.getAllFlaggedMessageOfAccount("ann@example.org", "FOLDER:INBOX").isEmpty());
        Mails.click(drawer, main.getString(R.string.others_Flagged));
        TestApp.runUntil(() -> Mails.messageRows(Mails.list(main)).contains("star me"));
        assertEquals(Collections.singletonList("star me"), Mails.messageRows(Mails.list(main)));
    }
}
