/*
 * Tests the main screen's navigation drawer. The first test checks that choosing one account and
 * then Sent narrows the list to that account's single sent thread, and that the Assistant entry
 * starts AssistantActivity. The second files a thread into Archive and clears the synced user
 * folders on the server. It then checks that the drawer scrolls to its last category, that Archive
 * shows a tap-to-sync view, and that the tap loads the thread and marks Archive syncing on the
 * server. frames is called after each open or close of the drawer.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.ui.activities.assistant.AssistantActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer switches to one account's Sent; its Assistant entry opens AssistantActivity; an unsynced folder syncs on a tap. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Robolectric draws no frames: the drawer's slide moves on in the computeScroll that each frame calls. */
    private static void frames(MainActivity main) throws InterruptedException {
        // Twenty steps of 50 ms give the slide a second of run time, with one computeScroll per
        // step.
        for (int i = 0; i < 20; i++) {
            TestApp.run(50);
            main.drawerLayout.computeScroll();
        }
    }

    @Test
    public void theDrawerSwitchesToOneAccountsSent() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        Mails.send(ann, "bob@example.org", "from ann");
        Mails.send(bob, "ann@example.org", "from bob");
        MainActivity main = Mails.openMain();
        // Each of the two accounts holds one sent and one received thread, so All Inboxes reaches
        // at least 4.
        TestApp.runUntil(() -> Mails.shown(main).size() >= 4);

        main.findViewById(R.id.nav_bar_icon_text).performClick();
        frames(main);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
        View drawer = main.findViewById(R.id.activity_main_naviagtion_layout);
        // Picking an account closes the drawer, as the check after the frames shows.
        Mails.click(drawer, "bob@example.org");
        frames(main);
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
        Mails.click(drawer, "Sent");
        // Waits until the list shows only bob's one sent thread.
        TestApp.runUntil(() -> Mails.subjects(main).contains("bob@example.org:from bob") && Mails.shown(main).size() == 1);
        List<CMThread> shown = Mails.shown(main);
        assertEquals(Mails.subjects(main).toString(), 1, shown.size());
        // The one shown thread is tagged with the Sent folder.
        assertEquals("FOLDER:Sent", shown.get(0).folderTag);

        // The label comes from the string resource, so the entry is found in any locale.
        Mails.click(drawer, main.getString(R.string.others_Assistant));
        TestApp.run(200);
        assertEquals(AssistantActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Every category can be reached; an unsynced folder shows a tap-to-sync empty view; the tap sends USERFOLDERS_UPDATE and the folder's threads load. */
    @Test
    public void anUnsyncedFolderSyncsOnTap() throws Exception {
        CMAccount eve = TestApp.signIn("eve@example.org");
        Mails.send(Mails.outsider("yan@example.net"), "eve@example.org", "filed");
        // The form-encoded token field is reused for every server call below.
        String token = "token=" + URLEncoder.encode(eve.cmToken, "UTF-8");
        String id = Mails.heldThread(eve, "FOLDER:INBOX", "filed").getString("thread_id");
        // Files the thread into Archive on the server, so it leaves the Inbox.
        Mails.post("/threads/move", token + "&from_folder=INBOX&to_folder=Archive&threadids=" + URLEncoder.encode("[\"" + id + "\"]", "UTF-8"));
        // user_folders is %5B%5D, an encoded empty JSON array, so no user folder syncs, Archive
        // included.
        Mails.post("/userfolders/update", token + "&user_folders=%5B%5D");
        MainActivity main = Mails.openMain();

        main.findViewById(R.id.nav_bar_icon_text).performClick();
        frames(main);
        View drawer = main.findViewById(R.id.activity_main_naviagtion_layout);
        // every category entry can be scrolled to at the drawer's end
        TestApp.runUntil(() -> TestApp.textView(drawer, "Forums") != null);
        TestApp.run(200);
        ScrollView scroll = TestApp.find(drawer, ScrollView.class);
        // Scrolls by the full content height, which puts the last entry in view.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // getGlobalVisibleRect returns true when any part of the view is on screen.
        assertTrue(TestApp.textView(drawer, "Forums").getGlobalVisibleRect(new Rect()));
        Mails.click(drawer, "eve@example.org");
        frames(main);
        Mails.click(drawer, "Archive");
        TestApp.run(1000);
        // With Archive unsynced the list starts empty even though the server holds the thread.
        assertTrue(Mails.shown(main).isEmpty());
        View empty = main.findViewById(R.id.fragment_thread_empty_view);
        assertTrue(empty.isShown() && TestApp.textView(empty, "This folder isn't synced. Tap to sync it.").getGlobalVisibleRect(new Rect()));
        // The tap syncs the folder, and the thread then loads into the list.
        empty.performClick();
        TestApp.runUntil(() -> Mails.subjects(main).contains("eve@example.org:filed"));
        assertEquals(Collections.singletonList("eve@example.org:filed"), Mails.subjects(main));
        // The server's folder list must now report Archive as syncing.
        for (Object folder : JSON.parseArray(Mails.post("/folders", token))) {
            if ("Archive".equals(((JSONObject) folder).getString("Id"))) {
                assertTrue(((JSONObject) folder).getBooleanValue("Syncing"));
            }
        }
    }
}
