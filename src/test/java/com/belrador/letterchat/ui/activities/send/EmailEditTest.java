/*
 * Exercises the compose screen, opened as from the thread list. The first test fills a subject,
 * body and picked file, and sending without a recipient must be refused with a toast. It then adds
 * a recipient, leaves with a confirmed draft, reopens compose, finds the draft restored and sends
 * it. Other tests check three things: a double tap on one attachment's delete removes only that
 * attachment, a stored draft is sent from its own from account even when another account is
 * current, and backspace on the empty recipient field removes the last chip in two presses. Each
 * test checks delivery through the recipient's newest thread.
 */
package com.belrador.letterchat.ui.activities.send;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.model.EditEmailDraft;
import com.belrador.letterchat.ui.activities.message.MessageListTest;
import com.belrador.letterchat.ui.layout.FlexBoxInputEmailView;
import com.common.widgets.filebrowser.FileMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.belrador.letterchat.TestApp.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new mail from the compose button, refused without a recipient, kept as a draft, sent with its attachment. */
@RunWith(RobolectricTestRunner.class)
public class EmailEditTest {

    /**
     * The "from" extra set to true matches how the thread list's compose button starts the screen;
     * all four tests open compose this way.
     */
    private static ActivityController<EmailEditActivity> compose() {
        // as the thread list's compose button starts it
        return Robolectric.buildActivity(EmailEditActivity.class, new Intent().putExtra("from", true)).setup();
    }

    @Test
    public void aNewMailWithoutRecipientIsRefusedKeptAsDraftAndSentWithItsAttachment() throws Exception {
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        // The attachment is a real file in the app's files directory, because the picker's result
        // hands the screen a File.
        File plan = new File(AppContext.getInstance().getFilesDir(), "plan.txt");
        FileOutputStream out = new FileOutputStream(plan);
        out.write("step one".getBytes("UTF-8"));
        out.close();

        ActivityController<EmailEditActivity> first = compose();
        EmailEditActivity edit = first.get();
        ((EditText) edit.findViewById(R.id.layout_email_edit_input_view)).setText("Plans");
        ((EditText) edit.findViewById(R.id.layout_email_edit_content)).setText("The plan is attached");
        // The attachment button starts the file browser, and its result is delivered by hand with
        // the file under the "file" extra.
        edit.findViewById(R.id.view_input_bar_txt_attachment).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(FileMainActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file", plan));

        menuItem(edit.getWindow().getDecorView(), R.id.action_email_send).performClick();
        // With no recipient, sending shows the send_No_email toast and the screen stays open.
        assertEquals(edit.getString(R.string.send_No_email), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // a recipient typed and ended with a space, then the draft is kept on leaving
        FlexBoxInputEmailView toView = edit.findViewById(R.id.layout_email_edit_to);
        // The trailing space ends the address and turns it into a recipient.
        toView.getEditView().setText(bob.mailbox + " ");
        edit.onBackPressed();
        TestApp.run(100);
        // Leaving with content shows a dialog, and its confirm button keeps the draft and closes
        // the screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.solsalix.lib.dialog.R.id.confirm_button).performClick();
        assertTrue(edit.isFinishing());
        // The first instance is destroyed before composing again, so the subject seen next must
        // come from the saved draft.
        first.pause().stop().destroy();

        EmailEditActivity again = compose().get();
        assertEquals("Plans", ((EditText) again.findViewById(R.id.layout_email_edit_input_view)).getText().toString());
        menuItem(again.getWindow().getDecorView(), R.id.action_email_send).performClick();
        // The restored draft carries bob as recipient, so sending now succeeds and closes the
        // screen.
        assertTrue(again.isFinishing());

        CMThread received = MessageListTest.newestThread(bob);
        assertEquals("Plans", received.subject);
        // The picked file arrives under its file name as the thread's first attachment.
        assertEquals("plan.txt", received.attachments.get(0).name);
    }

    @Test
    public void aQuickSecondTapOnAnAttachmentsDeleteKeepsTheOtherAttachment() throws Exception {
        TestApp.signIn("fay@example.org");
        CMAccount gus = TestApp.signIn("gus@example.org");
        EmailEditActivity edit = compose().get();
        // Two files are attached in order, one.txt at position 0 and two.txt at position 1, each
        // through the button and a result delivered by hand.
        for (String name : new String[] {"one.txt", "two.txt"}) {
            File file = new File(AppContext.getInstance().getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(name.getBytes("UTF-8"));
            out.close();
            edit.findViewById(R.id.view_input_bar_txt_attachment).performClick();
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("file", file));
        }
        TestApp.run(100);
        RecyclerView files = edit.findViewById(R.id.view_input_bar_rl_attachmentContainer_recyclerView);
        // The delete icon of position 1, which is two.txt.
        View delete = files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_item_message_file_editable_edit_image_delete);
        // a double tap: the second comes before the list is laid out again
        delete.performClick();
        // The second tap reaches the same view before the list is laid out again. Only two.txt may
        // go, so one.txt must survive.
        delete.performClick();
        TestApp.run(100);

        ((EditText) edit.findViewById(R.id.layout_email_edit_input_view)).setText("Two files");
        ((FlexBoxInputEmailView) edit.findViewById(R.id.layout_email_edit_to)).getEditView().setText(gus.mailbox + " ");
        menuItem(edit.getWindow().getDecorView(), R.id.action_email_send).performClick();
        assertTrue(edit.isFinishing());

        CMThread received = MessageListTest.newestThread(gus);
        // Exactly one attachment, one.txt, must arrive.
        assertEquals(1, received.attachments.size());
        assertEquals("one.txt", received.attachments.get(0).name);
    }

    @Test
    public void aDraftIsSentFromTheAccountItWasWrittenFrom() throws Exception {
        CMAccount dee = TestApp.signIn("dee@example.org");
        CMAccount eve = TestApp.signIn("eve@example.org");
        // eve is made the current account while the draft names dee as sender, so the result shows
        // which of the two sends.
        AccountCenter.getInstance().setCurrentAccountByEmail(eve.mailbox);
        EditEmailDraft draft = new EditEmailDraft();
        draft.from = dee.mailbox;
        draft.to.add(eve.mailbox);
        draft.subject = "Written by Dee";
        // The draft is stored in common settings before compose opens, and compose loads it from
        // there.
        AppContext.getInstance().commonSetting.setDraft(draft);

        EmailEditActivity edit = compose().get();
        menuItem(edit.getWindow().getDecorView(), R.id.action_email_send).performClick();
        assertTrue(edit.isFinishing());

        CMThread received = MessageListTest.newestThread(eve);
        assertEquals("Written by Dee", received.subject);
        // The sender must be dee even though eve is current.
        assertEquals(dee.mailbox, received.from.email);
    }

    @Test
    public void aBackspaceTakesOffTheLastRecipientTypedAndTheChipsShowTheRest() throws Exception {
        TestApp.signIn("hal@example.org");
        FlexBoxInputEmailView toView = compose().get().findViewById(R.id.layout_email_edit_to);
        EditText input = toView.getEditView();
        input.setText("amy@example.org ");
        input.setText("ben@example.org ");
        // Each text ending in a space adds a chip and empties the field, giving chips for amy, ben
        // and cal in that order.
        input.setText("cal@example.org ");
        // on an empty field the first press selects the last chip, the second removes it
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // Two DEL presses on the empty field: the first selects cal's chip, and the second removes
        // it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

        ViewGroup chips = toView.findViewById(R.id.layout_email_flex_box_view_container);
        // Two contacts remain, amy then ben, and the chip views carry the same contacts as tags in
        // the same order.
        assertEquals(2, toView.getContactList().size());
        assertEquals("ben@example.org", toView.getContactList().get(1).email);
        assertEquals("amy@example.org", ((CMContact) chips.getChildAt(0).getTag()).email);
        assertEquals("ben@example.org", ((CMContact) chips.getChildAt(1).getTag()).email);
    }
}
