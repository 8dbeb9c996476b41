/*
 * Drives the chat screen of one thread from start to finish. ann mails bob, and the test opens
 * bob's thread. It types a reply, adds an emoji from the panel and sends it, then reads ann's copy
 * of the thread through MessageList to check that the reply arrived as the newest message. Finally
 * it leaves text in the input, backs out and reopens the same thread to check that the text comes
 * back. The open helper waits for at least one loaded message, so every check runs against a
 * filled conversation.
 */
package com.belrador.letterchat.ui.activities.message;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.example.emoji_library.EmojiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.belrador.letterchat.TestApp.findShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reply typed in the chat bar with an emoji reaches the other account; an unsent text stays as the thread's draft. */
@RunWith(RobolectricTestRunner.class)
public class ChatReplyTest {

    /**
     * Builds and fully starts the chat for the given thread, then waits until the adapter holds at
     * least one message. It returns the controller so the caller can later pause, stop and destroy
     * the activity itself.
     */
    private static ActivityController<MessageListActivity> open(CMThread thread) throws Exception {
        final ActivityController<MessageListActivity> chat = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra(MessageListActivity.EXTRA_THREAD, thread)).setup();
        TestApp.runUntil(() -> chat.get().recyclerView.getAdapter().getItemCount() > 0);
        return chat;
    }

    @Test
    public void aReplyWithAnEmojiReachesTheOtherAccountAndAnUnsentTextStaysAsDraft() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        MessageListTest.mail(ann, bob.mailbox, "Tea", "Tea at four?");
        CMThread bobs = MessageListTest.newestThread(bob);

        ActivityController<MessageListActivity> chat = open(bobs);
        EditText input = chat.get().findViewById(R.id.view_input_bar_edit_content);
        input.setText("Sure ");
        input.setSelection(input.length());
        chat.get().findViewById(R.id.view_input_bar_txt_emoji).performClick();
        TestApp.run(200);
        // The outer findShown locates the emoji panel in the whole window, and the inner one
        // locates the grid of faces inside it. The grid is only looked up after the panel has been
        // opened and given 200 ms to show.
        GridView faces = findShown(findShown(chat.get().getWindow().getDecorView(), EmojiView.class).rlEmoji, GridView.class);
        faces.getChildAt(0).performClick();
        final String typed = input.getText().toString();
        // The emoji is inserted after "Sure ", so the text must keep that five-character prefix
        // and be longer than it; the message names the actual text if this fails.
        assertTrue(typed, typed.startsWith("Sure ") && typed.length() > 5);
        chat.get().findViewById(R.id.view_input_bar_txt_forward).performClick();
        // 1500 ms lets the send finish before ann's side is read.
        TestApp.run(1500);

        // ann's side of the conversation now ends with the reply
        CMThread anns = MessageListTest.newestThread(ann);
        final MessageList annList = MessageList.obtainMessageList(anns);
        annList.loadFirstPage(null);
        // ann's list should hold two messages: her question and bob's reply. Index 0 is the
        // newest, so its snippet must equal exactly what was typed, emoji included.
        TestApp.runUntil(() -> annList.getMessageList().size() == 2);
        List<CMMessage> messages = annList.getMessageList();
        assertEquals(2, messages.size());
        assertEquals(typed, messages.get(0).snippet);

        // a text left unsent is there when the chat opens again
        input.setText("See you then");
        // the first Back closes the emoji panel, the next one leaves
        chat.get().onBackPressed();
        chat.get().onBackPressed();
        assertTrue(chat.get().isFinishing());
        // The old instance is fully torn down before the thread is opened again, so the text the
        // new instance shows can only come from what was saved when the first one left.
        chat.pause().stop().destroy();
        MessageListActivity again = open(bobs).get();
        assertEquals("See you then", ((EditText) again.findViewById(R.id.view_input_bar_edit_content)).getText().toString());
    }
}
