/*
 * Has an outside sender mail dan two threads and moves one of them into the Social category
 * through the app's Move to screen. All Inboxes must then show a Social row in place of that
 * thread while the other thread stays. Tapping the Social row must open
 * AssistantMessageListActivity listing only the moved thread.
 */
package com.belrador.letterchat.ui.activities.thread;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.assistant.AssistantMessageListActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A thread moved to a category shows in All Inboxes as the category's row, which opens its messages. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void aThreadMovedToACategoryShowsUnderItsRow() throws Exception {
        TestApp.signIn("dan@example.org");
        // The outsider is registered on the server but not signed in to the app; it only sends.
        CMAccount yan = Mails.outsider("yan@example.net");
        Mails.send(yan, "dan@example.org", "keep");
        Mails.send(yan, "dan@example.org", "big sale");
        MainActivity main = Mails.openMain();
        TestApp.runUntil(() -> Mails.subjects(main).contains("dan@example.org:big sale"));
        // opening the drawer fetches the categories
        main.findViewById(R.id.nav_bar_icon_text).performClick();
        // Gives the drawer one second to fetch the categories before Move to needs them.
        TestApp.run(1000);

        // Picks the thread action named Move to with the move icon on the "big sale" row.
        ThreadActionsTest.pick(main, "big sale", R.string.others_Move_to, R.string.font_icon_move);
        // Move to is started for a result, so its intent is taken from the for-result queue.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        MoveToActivity moveTo = Robolectric.buildActivity(MoveToActivity.class, request).setup().get();
        Mails.click(moveTo.findViewById(android.R.id.content), "Social");
        // Robolectric does not pass a result between separately built activities, so the result
        // code and intent are handed to main here.
        shadowOf(main).receiveResult(request, shadowOf(moveTo).getResultCode(), shadowOf(moveTo).getResultIntent());
        TestApp.runUntil(() -> Mails.subjects(main).contains("dan@example.org:Social"));
        // The moved thread's own row is gone from All Inboxes.
        assertFalse(Mails.subjects(main).toString(), Mails.subjects(main).contains("dan@example.org:big sale"));
        // The other thread still shows, so only the moved thread was affected.
        assertTrue(Mails.subjects(main).toString(), Mails.subjects(main).contains("dan@example.org:keep"));

        Mails.row(main, "Social").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The category row opens AssistantMessageListActivity rather than a chat.
        assertEquals(AssistantMessageListActivity.class.getName(), open.getComponent().getClassName());
        AssistantMessageListActivity category = Robolectric.buildActivity(AssistantMessageListActivity.class, open).setup().get();
        RecyclerView list = category.findViewById(R.id.fragment_thread_recycler);
        TestApp.runUntil(() -> !Mails.messageRows(list).isEmpty());
        // Exactly one message row, the moved one.
        assertEquals(Collections.singletonList("big sale"), Mails.messageRows(list));
    }
}
