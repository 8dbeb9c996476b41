package com.belrador.letterchat.ui.activities.thread;

import android.app.Dialog;
import android.widget.ListView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.main.ThreadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: archive picked from a row's long press, undone, then done; the stand-in holds it in Archive after the next sync. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest {

    /** Long press on the row, the action picked from the list, the row checked, the toolbar's action. */
    private static void archive(MainActivity main, String subject) {
        pick(main, subject, R.string.others_Archive, R.string.font_icon_archive);
    }

    static void pick(MainActivity main, String subject, int action, int icon) {
        Mails.row(main, subject).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (main.getString(action).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        ThreadFragment fragment = Mails.mailTab(main);
        assertTrue(fragment.isEditing());
        Mails.row(main, subject).performClick();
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
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.performItemClick(null, 0, 0);
        assertTrue(Mails.mailTab(main).isEditing());
        main.onBackPressed();
        assertFalse(Mails.mailTab(main).isEditing());
        assertFalse(main.isFinishing());

        archive(main, "old news");
        TestApp.run(500);
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:old news"));
        Mails.click(main.findViewById(android.R.id.content), main.getString(R.string.undo));
        TestApp.runUntil(() -> Mails.subjects(main).contains("ann@example.org:old news"));
        assertTrue(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:old news"));

        archive(main, "old news");
        // the undo bar hides after 3.5 s; then the change is queued and sent in cmds with the next list call
        TestApp.runUntil(() -> Mails.held(ann, "FOLDER:Archive").contains("old news"));
        assertTrue(Mails.held(ann, "FOLDER:Archive").contains("old news"));
        assertFalse(Mails.held(ann, "FOLDER:Inbox").contains("old news"));
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("ann@example.org:old news"));
        assertTrue(Mails.subjects(main).contains("ann@example.org:keep"));
    }
}
