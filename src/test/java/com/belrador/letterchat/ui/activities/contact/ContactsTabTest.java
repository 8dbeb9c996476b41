/*
 * Fills the Contacts tab from one sent mail and an address book provider defined here, then checks
 * its grouping, recent contacts, phone contacts and search. The mail's recipients become contacts,
 * whose names and letter labels are read in tree order from the list's shown text views.
 * AddressBook is registered for the contacts authority before the tab opens. Once READ_CONTACTS is
 * granted, the phone contacts row leads to Li Na and to a compose intent addressed to her. The
 * search screen then takes typed queries and is checked for the names it lists.
 */
package com.belrador.letterchat.ui.activities.contact;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.ui.activities.contact.layout.ContactListLayout;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.layout.CustomSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belrador.letterchat.TestApp.next;
import static com.belrador.letterchat.TestApp.textView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts tab, its search and the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ContactsTabTest {

    /** The phone's address book as the contacts provider answers the app: Li Na, one number, one address. */
    public static class AddressBook extends ContentProvider {
        /**
         * Returning true reports the provider as loaded. It keeps no state.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns and gets one row of six
            // values placed by position. A projection of any other length makes
            // MatrixCursor.addRow throw IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A uri whose last segment is "phones" gets the number, and any other gets the
            // address, so one Li Na row serves both lookups.
            String data = uri.getLastPathSegment().equals("phones") ? "555 0100" : "li.na@example.org";
            // The id 7 and the name Li Na are the same in both answers, and the fourth column is
            // null.
            cursor.addRow(new Object[]{7, data, "Li Na", null, "local", "phone"});
            return cursor;
        }

        /**
         * The type and write methods do nothing: each returns null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The shown texts with the given view id under v, top to bottom. */
    private static List<String> texts(View v, int id, List<String> out) {
        // An invisible or gone view ends the walk for its whole subtree, the root included, which
        // Screens.texts does not do. Children are visited in index order after their parent.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Only TextViews with the matching id count, and their text is taken as it is, including
        // empty text.
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    /**
     * Starts the walk with a fresh list.
     */
    private static List<String> texts(View v, int id) {
        return texts(v, id, new ArrayList<String>());
    }

    /**
     * Finds the recycler inside the ContactListLayout and leaves the row search to TestApp.row.
     */
    private static View row(ContactListLayout list, String text) {
        return TestApp.row((RecyclerView) list.findViewById(R.id.layout_contact_list_recycler), text);
    }

    @Test
    public void mailedContactsSitUnderTheirLettersSearchFindsPinyinAndAPhoneContactGetsMail() throws Exception {
        final CMAccount ann = TestApp.signIn("ann@example.org");
        // bob signs in too, so one recipient of ann's mail is also an account of this app.
        TestApp.signIn("bob@example.org");
        // ann mails bob, who is an account here too, and two others
        List<CMContact> to = new ArrayList<CMContact>(Arrays.asList(
                new StrangerContact("Bob", "Stone", "bob@example.org", false, null),
                new StrangerContact("张", "伟", "zhang.wei@example.org", false, null),
                new StrangerContact("Carol", "Ames", "carol@example.org", false, null)));
        // Sent with no attachments. The wait ends once sendEmailSetting no longer holds parameters
        // for the mail's id.
        final CMMessage mail = MessageAssembler.buildMessage(null, null, null, to, ann.mailbox, "All:", "Hello", "hi all", null);
        EmailApi.sendEmail(ann, mail, EmailApi.MESSAGE_TYPE.New, null, null, "", 1);
        TestApp.runUntil(() -> AppContext.getInstance().sendEmailSetting.getSendEmailParam(mail.msgId) == null);
        // The provider is registered under ContactsContract.AUTHORITY before the main screen is
        // built, so the contacts queries the app makes after this reach AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        MainActivity main = TestApp.mainTab(1);
        final ContactListLayout list = main.findViewById(R.id.layout_contacts_recycler);
        // Four names are expected: ann's own entry plus the three recipients.
        TestApp.runUntil(() -> texts(list, R.id.layout_contact_item_name).size() == 4);
        // sorted by name, each letter shown once; the Chinese name falls under "#"
        assertEquals(Arrays.asList("ann", "Bob Stone", "Carol Ames", "张 伟"), texts(list, R.id.layout_contact_item_name));
        // Each letter is one shown layout_letter_label, so a label repeated above a second name
        // would make this list longer than four.
        assertEquals(Arrays.asList("A", "B", "C", "#"), texts(list, R.id.layout_letter_label));
        // the mail between the two accounts made each the other's recent contact
        TestApp.runUntil(() -> texts(list, R.id.layout_contact_recent_item_name).size() >= 2);
        assertEquals(Arrays.asList("ann", "Bob Stone"), texts(list, R.id.layout_contact_recent_item_name));

        // the tab asked for the phone's contacts; once allowed, they are read and get their row
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The last permission requested must have READ_CONTACTS in its first slot.
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The grant is set on the shadow application, and the result is then delivered by calling
        // onRequestPermissionsResult directly with the same request code and one
        // PERMISSION_GRANTED entry.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The phone contacts row is found by its string resource once it appears among the list's
        // normal item names.
        TestApp.runUntil(() -> texts(list, R.id.layout_normal_item_name).contains(main.getString(R.string.phone_contacts)));
        row(list, main.getString(R.string.phone_contacts)).performClick();
        PhoneContactsActivity phone = Robolectric.buildActivity(PhoneContactsActivity.class, next(main, PhoneContactsActivity.class)).setup().get();
        TestApp.run(100);
        // Li Na's row is built from AddressBook's cursor, and its click opens her detail screen.
        TestApp.row((RecyclerView) phone.findViewById(R.id.layout_phone_contacts_recycler), "Li Na").performClick();
        PhoneContactDetailActivity detail = Robolectric.buildActivity(PhoneContactDetailActivity.class,
                next(phone, PhoneContactDetailActivity.class)).setup().get();
        detail.findViewById(R.id.layout_phone_contact_detail_send).performClick();
        Intent compose = next(detail, EmailEditActivity.class);
        List<CMContact> mailTo = (List<CMContact>) compose.getSerializableExtra("email_to");
        assertEquals("li.na@example.org", mailTo.get(0).email);
        assertEquals("Li Na", mailTo.get(0).name);

        // search from the toolbar: a Chinese name is found by its pinyin
        ((View) textView(main.getWindow().getDecorView(), "Search").getParent()).performClick();
        // The search screen opens from the toolbar by clicking the parent of the "Search" text
        // view.
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class, next(main, SearchContactsActivity.class)).setup().get();
        TestApp.run(300);
        ((CustomSearchView) search.findViewById(R.id.layout_search_contact_searchView)).getmQueryTextView().setText("zhang");
        // "zhang" shares no characters with 张 伟, so finding exactly that one name shows the search
        // matches more than the displayed text.
        TestApp.runUntil(() -> texts(search.getWindow().getDecorView(), R.id.tv_contact_list_name).size() == 1);
        assertEquals(Arrays.asList("张 伟"), texts(search.getWindow().getDecorView(), R.id.tv_contact_list_name));
        ((CustomSearchView) search.findViewById(R.id.layout_search_contact_searchView)).getmQueryTextView().setText("car");
        // The second query replaces the first. The wait is on the exact list, so a leftover 张 伟
        // row keeps it waiting.
        TestApp.runUntil(() -> texts(search.getWindow().getDecorView(), R.id.tv_contact_list_name).equals(Arrays.asList("Carol Ames")));
        assertEquals(Arrays.asList("Carol Ames"), texts(search.getWindow().getDecorView(), R.id.tv_contact_list_name));
    }
}
