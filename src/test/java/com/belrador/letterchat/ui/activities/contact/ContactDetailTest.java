/*
 * Follows one contact through the main screen: it is made with the add item, saved to ann's
 * account, mailed, starred, opened for its recent mails and for compose, then edited again. Each
 * screen is reached by a click on the one before, and the next activity is built from the intent
 * that click started. State is checked through ContactCenter and the app's contactSetting and
 * sendEmailSetting. The contact sound is covered twice: once when the contact is created, and once
 * when a later edit must leave a stored sound untouched.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.app.Activity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.contact.contactdetail.ContactDetailEditActivity;
import com.belrador.letterchat.ui.activities.contact.contactdetail.NewContactDetailActivity;
import com.belrador.letterchat.ui.activities.contact.contactdetail.RecentEmailsActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.layout.ValidateInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belrador.letterchat.TestApp.menuItem;
import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.TestApp.row;
import static com.belrador.letterchat.TestApp.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A contact made with "+", saved with PUT_CONTACT, starred, its recent mails and compose to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ContactDetailTest {

    /** Clicks the nav bar item with this id, as a tap on it does. */
    private static boolean menu(Activity activity, int id) {
        // menuItem finds the view for this id under the decor view. performClick returns true only
        // if a click listener was attached and called, which the callers assert.
        return menuItem(activity.getWindow().getDecorView(), id).performClick();
    }

    /**
     * Sets the text of the EditText inside the ValidateInputView with this id.
     */
    private static void type(Activity activity, int id, String text) {
        ((ValidateInputView) activity.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void aContactMadeWithPlusComesBackStarredWithItsMails() throws Exception {
        final CMAccount ann = TestApp.signIn("ann@example.org");
        // Opens the main screen on tab 1, the one whose contact list recycler is read further
        // down.
        MainActivity main = TestApp.mainTab(1);
        TestApp.run(300);

        // the device's notification sound, which the edit screen shows and keeps per contact
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media info registered just above gives the default notification uri a 1000 ms
        // duration and no prepare delay, so a MediaPlayer on the edit screen can prepare it.
        assertTrue(menu(main, R.id.action_contacts_add));
        ContactDetailEditActivity edit = Robolectric.buildActivity(ContactDetailEditActivity.class,
                next(main, ContactDetailEditActivity.class)).setup().get();
        type(edit, R.id.layout_contact_detail_edit_first_name, "Dana");
        type(edit, R.id.layout_contact_detail_edit_last_name, "Reed");
        type(edit, R.id.layout_contact_detail_edit_email, "dana@example.org");
        // The phone container's first child is the first phone field, filled directly.
        ViewGroup phones = edit.findViewById(R.id.layout_contact_detail_edit_phone_container);
        ((ValidateInputView) phones.getChildAt(0)).getEditText().setText("555 0199");
        // saved to ann's account
        ((View) textView(edit.findViewById(R.id.layout_contact_detail_edit_account_selector), ann.mailbox).getParent()).performClick();
        // action_done must be handled and must finish the edit screen.
        assertTrue(menu(edit, R.id.action_done));
        assertTrue(edit.isFinishing());
        // PUT_CONTACT answers with the saved contact, which replaces the new one
        TestApp.runUntil(() -> {
            CMContact c = ContactCenter.getInstance().getContactByEmail("dana@example.org");
            return c != null && !c.newContact;
        });
        // The contact is read only once newContact is false. Its name joins first and last name
        // with a space, and the one phone comes back as the phones string "555 0199".
        CMContact dana = ContactCenter.getInstance().getContactByEmail("dana@example.org");
        assertEquals("Dana Reed", dana.name);
        assertEquals("555 0199", dana.phones);
        assertFalse(dana.newContact);
        // the screen kept a sound for the contact
        assertNotNull(AppContext.getInstance().contactSetting.getContactSound(ann.mailbox, dana.email));

        // ann mails Dana; the contact's detail opens from its row, and starring puts it in the favourites
        List<CMContact> to = new ArrayList<CMContact>(Arrays.asList(dana));
        // A mail with no attachment list, sent through the overload that takes two extra nulls.
        // The wait ends once sendEmailSetting no longer holds parameters for its msgId.
        final CMMessage mail = MessageAssembler.buildMessage(null, null, null, to, ann.mailbox, "All:", "Plans", "see you", null);
        EmailApi.sendEmail(ann, mail, EmailApi.MESSAGE_TYPE.New, null, null, "", 1);
        TestApp.runUntil(() -> AppContext.getInstance().sendEmailSetting.getSendEmailParam(mail.msgId) == null);
        final View list = main.findViewById(R.id.layout_contact_list_recycler);
        TestApp.runUntil(() -> textView(list, "Dana Reed") != null);
        // Clicking Dana's row in the contact list starts NewContactDetailActivity, and next
        // returns the intent for it.
        row(list, "Dana Reed").performClick();
        NewContactDetailActivity detail = Robolectric.buildActivity(NewContactDetailActivity.class,
                next(main, NewContactDetailActivity.class)).setup().get();
        // Starring is checked through ContactCenter: the test waits until the favourites list is
        // not empty, then reads its first entry.
        assertTrue(menu(detail, R.id.action_contact_detail_starred));
        TestApp.runUntil(() -> !ContactCenter.getInstance().getFavoriteContacts().isEmpty());
        assertEquals("dana@example.org", ContactCenter.getInstance().getFavoriteContacts().get(0).email);
        // The favourites row is found by the contact_favorate string. The screen it opens must
        // show Dana once 300 ms have run.
        row(list, main.getString(R.string.contact_favorate)).performClick();
        FavoriteContactsActivity favorites = Robolectric.buildActivity(FavoriteContactsActivity.class,
                next(main, FavoriteContactsActivity.class)).setup().get();
        TestApp.run(300);
        assertNotNull(textView(favorites.getWindow().getDecorView(), "Dana Reed"));

        // its recent mails, found by SEARCH with query_type 1
        detail.findViewById(R.id.activity_contact_detail_new_item_recentEmails).performClick();
        final RecentEmailsActivity recent = Robolectric.buildActivity(RecentEmailsActivity.class,
                next(detail, RecentEmailsActivity.class)).setup().get();
        TestApp.runUntil(() -> textView(recent.getWindow().getDecorView(), "Plans") != null);
        assertNotNull(textView(recent.getWindow().getDecorView(), "Plans"));

        // and compose to it
        detail.findViewById(R.id.activity_contact_detail_new_txt_sendEmail).performClick();
        // The compose intent's email_to extra is a serialized list of contacts, and its first
        // entry must carry Dana's address.
        List<CMContact> mailTo = (List<CMContact>) next(detail, EmailEditActivity.class).getSerializableExtra("email_to");
        assertEquals("dana@example.org", mailTo.get(0).email);

        // an edit that leaves the sound alone keeps the contact's sound
        Uri chime = Uri.parse("content://media/internal/audio/media/7");
        // A sound named Chime is stored for the contact before the second edit, so the last check
        // can show that this uri is still in place afterwards.
        AppContext.getInstance().contactSetting.setContactSound(ann.mailbox, "dana@example.org", "Chime", chime);
        assertTrue(menu(detail, R.id.action_contact_detail_edit));
        ContactDetailEditActivity again = Robolectric.buildActivity(ContactDetailEditActivity.class,
                next(detail, ContactDetailEditActivity.class)).setup().get();
        type(again, R.id.layout_contact_detail_edit_first_name, "Danielle");
        assertTrue(menu(again, R.id.action_done));
        // The wait is on the name, which changes only once the edit is saved. The sound is read
        // after that.
        TestApp.runUntil(() -> "Danielle Reed".equals(ContactCenter.getInstance().getContactByEmail("dana@example.org").name));
        assertEquals(chime.toString(), AppContext.getInstance().contactSetting.getContactSound(ann.mailbox, "dana@example.org").getUri());
    }
}
