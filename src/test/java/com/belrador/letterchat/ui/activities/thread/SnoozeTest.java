package com.belrador.letterchat.ui.activities.thread;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.store.MessageDao;
import com.belrador.letterchat.data.store.ThreadDao;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.snooze.PickDateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A right swipe opens the snooze presets; Later snoozes the thread, which leaves the list at once (undo brings it back) and is held under MARK:Snoozed. */
@RunWith(RobolectricTestRunner.class)
public class SnoozeTest {

    /** A finger drawn from the row's left edge across most of the list, as a right swipe. */
    static void swipeRight(MainActivity main, View row) throws InterruptedException {
        RecyclerView list = Mails.list(main);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10 + list.getWidth() * 0.8f, y, 0));
        TestApp.run(1000);
    }

    @Test
    public void laterSnoozesTheThreadUntilItsTime() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount zoe = Mails.outsider("zoe@example.net");
        Mails.send(zoe, "ann@example.org", "keep");
        Mails.send(zoe, "ann@example.org", "not now");
        MainActivity main = Mails.openMain();
        TestApp.runUntil(() -> Mails.subjects(main).contains("ann@example.org:not now"));

        String keep = Mails.threadId(main, "keep");
        // the row leaves at once, before the undo bar hides and the snooze reaches the stand-in; undo brings it back
        swipeRight(main, Mails.row(main, "not now"));
        // every preset shows, down to Pick date, whose screen shows its date and time
        View picker = main.findViewById(R.id.layout_time_picker);
        assertTrue(TestApp.textView(picker, main.getString(R.string.pick_date_time)).getGlobalVisibleRect(new Rect()));
        assertNotNull(TestApp.textView(picker, AppContext.getInstance().commonSetting.getSnoozeItem() + " hours later"));
        Mails.click(picker, main.getString(R.string.pick_date_time));
        PickDateActivity pick = Robolectric.buildActivity(PickDateActivity.class, TestApp.next(main, PickDateActivity.class)).setup().get();
        TestApp.run(200);
        assertTrue(pick.findViewById(R.id.activity_pick_date_time).getGlobalVisibleRect(new Rect()));
        Mails.click(picker, main.getString(R.string.time_later));
        TestApp.run(1000);
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:not now"));
        assertFalse(Mails.held(ann, "MARK:Snoozed").contains("not now"));
        Mails.click(main.findViewById(android.R.id.content), main.getString(R.string.undo));
        TestApp.run(1000);
        assertTrue(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:not now"));

        swipeRight(main, Mails.row(main, "not now"));
        long before = System.currentTimeMillis();
        Mails.click(main.findViewById(R.id.layout_time_picker), main.getString(R.string.time_later));
        // the undo bar hides after 3.5 s; then /messages/snooze is queued and sent with the next list call
        TestApp.runUntil(() -> Mails.held(ann, "MARK:Snoozed").contains("not now"));
        assertTrue(Mails.held(ann, "MARK:Snoozed").contains("not now"));
        TestApp.runUntil(() -> !Mails.subjects(main).contains("ann@example.org:not now"));
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:not now"));

        // the account's Inbox still holds it, with its messages marked snoozed; Snoozed lists those
        View drawer = main.findViewById(R.id.activity_main_naviagtion_layout);
        Mails.click(drawer, "ann@example.org");
        TestApp.runUntil(() -> !MessageDao.getAllSnoozedMessageOfAccount("ann@example.org", "FOLDER:INBOX").isEmpty());
        Mails.click(drawer, main.getString(R.string.others_Snooze));
        TestApp.runUntil(() -> Mails.messageRows(Mails.list(main)).contains("not now"));
        assertEquals(Collections.singletonList("not now"), Mails.messageRows(Mails.list(main)));

        // the snooze time the threads table holds stays the one stored, however often it is read
        ThreadDao.setSnooze(keep, before + 3600000);
        assertEquals(before + 3600000, ThreadDao.queryThreadsById("ann@example.org", null, keep).get(0).snooze_ts);
        assertEquals(before + 3600000, ThreadDao.queryThreadsById("ann@example.org", null, keep).get(0).snooze_ts);
    }
}
