/*
 * Drives MainActivity under Robolectric through a row's long press menu and checks two things.
 * First, the list changes right away, as read through Mails.subjects. Second, the backend state
 * read by Mails.held, which the tests poll with TestApp.runUntil until the queued change is sent.
 * pick is the shared path: long press, dialog item, edit mode, row check, toolbar icon. archive
 * and ThreadMarksTest both reuse it.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.main.ThreadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Archive picked from a row's long press, undone, then done; move and delete; the stand-in holds each result after the next sync. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest {

    /** Long press on the row, the action picked from the list, the row checked, the toolbar's action. */
    private static void archive(MainActivity main, String subject) {
        // Archive is reached with the same label and icon pair as any other action, so it goes
        // through pick unchanged.
        pick(main, subject, R.string.others_Archive, R.string.font_icon_archive);
    }

    /**
     * The row with this subject must already be shown, and its long press must open a dialog,
     * because getLatestDialog returns whichever dialog was shown last.
     */
    static void pick(MainActivity main, String subject, int action, int icon) {
        Mails.row(main, subject).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.listview);
        // Every item whose text equals the action string is clicked. If no item matches, nothing
        // is clicked and the isEditing assertion below fails.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (main.getString(action).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        // Picking an action must put the mail tab into edit mode before the row click counts as
        // checking it rather than opening it.
        ThreadFragment fragment = Mails.mailTab(main);
        assertTrue(fragment.isEditing());
        Mails.row(main, subject).performClick();
        // The toolbar button is found by its icon glyph text inside navBarLayout.
        Mails.click(main.navBarLayout, main.getString(icon));
    }

    @Test
    public void archiveIsUndoneThenDoneAndReachesTheBackend() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount zoe = Mails.outsider("zoe@example.net");
        Mails.send(zoe, "ann@example.org", "keep");
        Mails.send(zoe, "ann@example.org", "old news");
        MainActivity main = Mails.openMain();
        TestApp.runUntil(() -> Mails.subjects(main).contains("ann@example.org:old news"));

        // Back leaves edit mode and keeps the screen
        Mails.row(main, "keep").performLongClick();
        // Item 0 is picked whatever its action, only to enter edit mode.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.performItemClick(null, 0, 0);
        assertTrue(Mails.mailTab(main).isEditing());
        // In edit mode Back must leave edit mode without finishing the activity, as the next two
        // asserts check.
        main.onBackPressed();
        assertFalse(Mails.mailTab(main).isEditing());
        assertFalse(main.isFinishing());

        archive(main, "old news");
        // 500 ms is within the 3.5 s undo window, so the row has left the list while the change is
        // still only local.
        TestApp.run(500);
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:old news"));
        Mails.click(main.findViewById(android.R.id.content), main.getString(R.string.undo));
        TestApp.runUntil(() -> Mails.subjects(main).contains("ann@example.org:old news"));
        assertTrue(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:old news"));

        // The second archive is not undone, so it must reach the backend.
        archive(main, "old news");
        // the undo bar hides after 3.5 s; then the change is queued and sent in cmds with the next list call
        TestApp.runUntil(() -> Mails.held(ann, "FOLDER:Archive").contains("old news")
                && Mails.subjects(main).contains("ann@example.org:keep"));
        // Once archived, the thread must be held in Archive and no longer in Inbox.
        assertTrue(Mails.held(ann, "FOLDER:Archive").contains("old news"));
        assertFalse(Mails.held(ann, "FOLDER:Inbox").contains("old news"));
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:old news"));
        assertTrue(Mails.subjects(main).contains("ann@example.org:keep"));
    }

    /** Move to Spam picked in MoveToActivity, then Delete from the account's Spam folder; the stand-in holds it nowhere after. */
    @Test
    public void moveThenDeleteReachTheBackend() throws Exception {
        CMAccount cat = TestApp.signIn("cat@example.org");
        CMAccount yan = Mails.outsider("yan@example.net");
        Mails.send(yan, "cat@example.org", "keep");
        Mails.send(yan, "cat@example.org", "spam me");
        MainActivity main = Mails.openMain();
        TestApp.runUntil(() -> Mails.subjects(main).contains("cat@example.org:spam me"));

        pick(main, "spam me", R.string.others_Move_to, R.string.font_icon_move);
        // Move to starts MoveToActivity for a result. Robolectric only records that intent, so the
        // test builds the activity from it and hands its result back to main itself.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        MoveToActivity moveTo = Robolectric.buildActivity(MoveToActivity.class, request).setup().get();
        Mails.click(moveTo.findViewById(android.R.id.content), main.getString(R.string.spam));
        shadowOf(main).receiveResult(request, shadowOf(moveTo).getResultCode(), shadowOf(moveTo).getResultIntent());
        TestApp.run(500);
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("cat@example.org:spam me"));
        // The list drops the thread first, and the Spam folder on the backend follows after the
        // undo window and the next sync.
        TestApp.runUntil(() -> Mails.held(cat, "FOLDER:Spam").contains("spam me"));
        assertTrue(Mails.held(cat, "FOLDER:Spam").contains("spam me"));
        assertFalse(Mails.held(cat, "FOLDER:INBOX").contains("spam me"));

        View drawer = main.findViewById(R.id.activity_main_naviagtion_layout);
        // Switching to the account's Spam folder must show exactly the moved thread before Delete
        // is picked from it.
        Mails.click(drawer, "cat@example.org");
        Mails.click(drawer, "Spam");
        TestApp.runUntil(() -> Mails.subjects(main).equals(Collections.singletonList("cat@example.org:spam me")));
        pick(main, "spam me", R.string.undo_delete, R.string.font_icon_delete);
        TestApp.run(500);
        assertTrue(Mails.subjects(main).toString(), Mails.shown(main).isEmpty());
        TestApp.runUntil(() -> !Mails.held(cat, "FOLDER:Spam").contains("spam me"));
        assertFalse(Mails.held(cat, "FOLDER:Spam").contains("spam me"));
        // Trash is checked as well, so deleting from Spam must leave the mail in neither folder,
        // while the untouched keep mail stays in Inbox.
        assertFalse(Mails.held(cat, "FOLDER:Trash").contains("spam me"));
        assertTrue(Mails.held(cat, "FOLDER:INBOX").contains("keep"));
    }
}
