/*
 * Checks that a search covers every signed-in account. ann and bob each send one mail, and the
 * search screen is started as the toolbar starts it. A word from ann's mail must give two results,
 * one owned by each mailbox, and each result must open MessageDetailActivity with the message as
 * its "item" extra. A word with no match then shows the empty view. Clearing the field lists both
 * searched words, the latest first.
 */
package com.belrador.letterchat.ui.activities.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.belrador.letterchat.ui.activities.attachments.AttachmentsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A word searched in every account, a hit opening the message, a word with no hit, and the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Sends through EmailApi as the app does, then waits until the message's status becomes 2. The
     * assertion message is the subject, so a failure shows which mail it was.
     */
    static void send(CMAccount from, CMAccount to, String subject, String text) throws Exception {
        List<CMContact> toList = new ArrayList<>();
        toList.add(new StrangerContact(to.mailbox));
        final CMMessage message = MessageAssembler.buildMessage(null, null, null, toList, from.mailbox, "All:", subject, text, null);
        EmailApi.sendEmail(from, message, EmailApi.MESSAGE_TYPE.New, "", 1);
        TestApp.runUntil(() -> message.status == 2);
        assertEquals(subject, 2, message.status);
    }

    static void searchFor(EditText edit, String word) {
        edit.setText(word);
        // Setting the text alone does not search; the search runs on the keyboard's search action.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aWordFindsTheMailsOfEveryAccountAMissShowsEmptyAndTheHistoryKeepsBoth() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        send(ann, bob, "Birds", "a pelican on the pier");
        send(bob, ann, "Lunch", "noon at the usual place");

        // the toolbar's search
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.start(host);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final View content = activity.findViewById(R.id.activity_search_fragmentContainer);
        EditText edit = activity.findViewById(R.id.activity_search_edit);

        searchFor(edit, "pelican");
        // Results arrive asynchronously, so the test waits for exactly two result rows.
        TestApp.runUntil(() -> views(content, R.id.view_item_search_result_email_new_rl).size() == 2);
        List<View> hits = views(content, R.id.view_item_search_result_email_new_rl);
        assertEquals(2, hits.size());
        List<String> owners = new ArrayList<>();
        Intent open = null;
        for (View hit : hits) {
            // Each click must start one detail screen. Its intent is taken at once, so the next
            // click's intent does not mix with it.
            hit.performClick();
            open = shadowOf(activity).getNextStartedActivity();
            assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
            CMMessage message = (CMMessage) open.getSerializableExtra("item");
            assertEquals("Birds", message.subject);
            // Both results are "Birds", and comparing their owners as sets makes the check
            // independent of result order.
            owners.add(message.accountId);
        }
        assertEquals(new HashSet<>(Arrays.asList(ann.mailbox, bob.mailbox)), new HashSet<>(owners));
        // Building the last opened detail screen checks that it starts from the intent a search
        // hit gives.
        Robolectric.buildActivity(MessageDetailActivity.class, open).setup();

        searchFor(edit, "walrus");
        final View empty = activity.findViewById(R.id.fragment_search_emptyView);
        // A miss shows the empty view and leaves no result rows.
        TestApp.runUntil(() -> empty.isShown());
        assertTrue(empty.isShown());
        assertEquals(0, views(content, R.id.view_item_search_result_email_new_rl).size());

        // an empty field shows the words searched, the last first
        edit.setText("");
        // An empty field switches the list to the history; 100 ms lets it redraw.
        TestApp.run(100);
        List<String> words = new ArrayList<>();
        for (View v : views(content, R.id.view_item_search_history_txt)) {
            words.add(((TextView) v).getText().toString());
        }
        // "walrus" was searched last, so it is listed first.
        assertEquals(Arrays.asList("walrus", "pelican"), words);
    }
}
