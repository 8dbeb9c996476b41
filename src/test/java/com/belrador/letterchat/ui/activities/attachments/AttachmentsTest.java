/*
 * Exercises the attachments screens on Robolectric, using mails that the tests first send through
 * the app's own send path. Three static helpers are shared with ContactAttachmentsTest: one mails
 * a file from the cache directory, one gathers shown views by id in tree order, and one picks a
 * NewAttachmentActivity fragment by its class. Each test builds a host Activity and starts the
 * screen from it. It then builds the started intent into a real activity and reads that activity's
 * page views. Between steps it waits through runUntil on the row counts each step expects.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.common.widgets.filebrowser.FileBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attachments screen of every account, a download that opens, and the kept file under Favorites. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    /**
     * These bytes are mailed as beach.png. They are decoded once with flag 0, which is
     * Base64.DEFAULT.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /** Sends one mail with one attached file through the app's send path and waits for the answer. */
    public static void send(CMAccount from, CMAccount to, String subject, String name, byte[] data) throws Exception {
        // The file is written under the cache directory by its plain name, so a later send with
        // the same name overwrites the earlier bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The recipient is a StrangerContact built from the mailbox alone. The body is "see " plus
        // the file name, which a later check looks for in the mail's web view.
        List<CMContact> toList = new ArrayList<>();
        toList.add(new StrangerContact(to.mailbox));
        final CMMessage message = MessageAssembler.buildMessage(null, null, null, toList, from.mailbox, "All:", subject, "see " + name,
                Collections.singletonList(file));
        EmailApi.sendEmail(from, message, EmailApi.MESSAGE_TYPE.New, "", 1);
        // The wait ends on the message's status field reaching 2. If it ends with any other value,
        // the assertion fails with the subject, such as "Holiday", as its message.
        TestApp.runUntil(() -> message.status == 2);
        assertEquals(subject, 2, message.status);
    }

    /**
     * Walks the tree depth first, parent before children. It adds each view whose id matches and
     * whose isShown() is true. isShown needs the view and every ancestor to be visible, so rows
     * inside a hidden page are not counted even though the walk still descends into them.
     */
    static void views(View v, int id, List<View> into) {
        if (v.getId() == id && v.isShown()) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), id, into);
            }
        }
    }

    /**
     * Returns a fresh list. An empty list means no shown view has this id.
     */
    public static List<View> views(View root, int id) {
        List<View> list = new ArrayList<>();
        views(root, id, list);
        return list;
    }

    /**
     * Returns the first fragment of the given class among those the support FragmentManager holds,
     * whatever their order. If none matches, it fails with an AssertionError naming the class.
     */
    public static <T extends Fragment> T page(NewAttachmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void bothAccountsListedAFileDownloadsOpensAndShowsUnderFavorites() throws Exception {
        // Each account sends the other one file. report.pdf then sits in bob's Sent and ann's
        // Inbox, and beach.png in ann's Sent and bob's Inbox.
        final CMAccount ann = TestApp.signIn("ann@example.org");
        final CMAccount bob = TestApp.signIn("bob@example.org");
        send(ann, bob, "Holiday", "beach.png", PNG);
        byte[] report = "quarterly figures".getBytes("UTF-8");
        send(bob, ann, "Figures", "report.pdf", report);

        // the drawer's Attachments entry
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called on a plain host Activity. The intent it starts is read from the host's
        // shadow and built into the real screen.
        NewAttachmentActivity.start(host, true);
        final NewAttachmentActivity activity = Robolectric.buildActivity(NewAttachmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final View files = page(activity, NewAttachmentFileFragment.class).getView();
        final View pictures = page(activity, NewAttachmentPicFragment.class).getView();
        // Both pages are fetched before the wait. The wait ends once the file page shows two rows,
        // one per account.
        TestApp.runUntil(() -> views(files, R.id.view_item_attachments_file_new_rl_container).size() == 2);

        // the file of both accounts: bob's Sent and ann's Inbox
        assertEquals(2, views(files, R.id.view_item_attachments_file_new_rl_container).size());
        // Each row carries its FileItemState as its tag. Gathering the tokens in a set proves the
        // two rows belong to two different accounts.
        Set<String> tokens = new HashSet<>();
        for (View row : views(files, R.id.view_item_attachments_file_new_rl_container)) {
            AttachmentFileFragment.FileItemState state = (AttachmentFileFragment.FileItemState) row.getTag();
            assertEquals("report.pdf", state.item.title);
            tokens.add(state.item.authToken);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(ann.cmToken, bob.cmToken)), tokens);

        // one account picked from the title's list: its file alone
        activity.navBarLayout.getTitleView().performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView accounts = window.getContentView().findViewById(R.id.layout_window_account_list_view);
        // Position 2 of the popup list is asserted to be bob before the click, so the click surely
        // picks bob. The call passes 2 as both position and id.
        assertEquals(bob.mailbox, ((CMAccount) accounts.getAdapter().getItem(2)).mailbox);
        accounts.performItemClick(null, 2, 2);
        // With bob picked, only his copy of report.pdf should remain, and the wait ends when one
        // row is shown.
        TestApp.runUntil(() -> views(files, R.id.view_item_attachments_file_new_rl_container).size() == 1);
        List<View> bobs = views(files, R.id.view_item_attachments_file_new_rl_container);
        assertEquals(1, bobs.size());
        assertEquals(bob.cmToken, ((AttachmentFileFragment.FileItemState) bobs.get(0).getTag()).item.authToken);

        // bob's picture, opened in the image browser
        activity.findViewById(R.id.activity_attachment_new_segment_photos).performClick();
        // The photos page is filtered by bob as well, so only the one picture he received should
        // show.
        TestApp.runUntil(() -> views(pictures, R.id.view_item_attachments_grid_pic_img).size() == 1);
        assertEquals(1, views(pictures, R.id.view_item_attachments_grid_pic_img).size());
        views(pictures, R.id.view_item_attachments_grid_pic_img).get(0).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The image browser is built from the click's intent and set up. The Favorites check at
        // the end expects beach.png to be kept after this.
        Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup();

        // one file downloaded and opened
        activity.findViewById(R.id.activity_attachment_new_segment_files).performClick();
        // Only bob's row is left on the files page. Its click starts the detail screen with the
        // row's FileItemState as the "item" extra, which is read back further down.
        views(files, R.id.view_item_attachments_file_new_rl_container).get(0).performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        final AttachmentFileDetailActivity detail = Robolectric.buildActivity(AttachmentFileDetailActivity.class, detailIntent).setup().get();
        // The cancel button is clicked before the wait, yet the test still expects Open to turn
        // visible and the file to hold the sent bytes.
        detail.findViewById(R.id.activity_attachment_file_detail_btn_cancel).performClick();
        final View open = detail.findViewById(R.id.activity_attachment_file_detail_txt_openFile);
        TestApp.runUntil(() -> open.getVisibility() == View.VISIBLE);
        // on the screen, below the file's square and above the mail it came with
        TestApp.run(200);
        assertTrue(open.getGlobalVisibleRect(new Rect()));
        assertTrue(detail.findViewById(R.id.activity_attachment_file_detail_rl_info_txt_subject).getGlobalVisibleRect(new Rect()));
        AttachmentFileFragment.FileItemState item = (AttachmentFileFragment.FileItemState) detailIntent.getSerializableExtra("item");
        // The path in the item extra must point at a file whose bytes equal "quarterly figures"
        // encoded as UTF-8.
        assertArrayEquals(report, Files.readAllBytes(new File(item.item.path).toPath()));
        open.performClick();
        // Open starts a chooser, and the ACTION_VIEW intent travels inside its EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // handed on as the app's content uri, which reads the file back
        assertEquals("content", view.getData().getScheme());
        // Reading the uri through the detail's ContentResolver must return the report bytes, so
        // the uri has to resolve to the downloaded file.
        assertArrayEquals(report, detail.getContentResolver().openInputStream(view.getData()).readAllBytes());

        // the mail it came with
        detail.findViewById(R.id.activity_attachment_file_detail_rl_info).performClick();
        final AttachmentMessageDetailActivity mail = Robolectric.buildActivity(AttachmentMessageDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final WebView web = mail.findViewById(R.id.layout_message_detail_webView);
        final View attached = mail.findViewById(R.id.activity_message_detail_attachmentView);
        // The wait covers both the attachment view turning visible and a loadDataWithBaseURL call
        // on the web view. The body checked afterwards is the "see report.pdf" that send wrote.
        TestApp.runUntil(() -> attached.getVisibility() == View.VISIBLE && shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, attached.getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("see report.pdf"));

        // the downloaded file is kept offline and shows under Favorites
        activity.findViewById(R.id.activity_attachment_new_segment_favorites).performClick();
        final View favorites = page(activity, NewAttachmentFavoriteFragment.class).getView();
        // Favorites lists report.pdf once among the file rows. The photo rows use a different name
        // id, checked just below.
        TestApp.runUntil(() -> views(favorites, R.id.view_item_attachments_file_new_txt_fileName).size() == 1);
        assertEquals("report.pdf", ((TextView) views(favorites, R.id.view_item_attachments_file_new_txt_fileName).get(0)).getText().toString());
        // and so does the picture the image browser fetched
        List<View> kept = views(favorites, R.id.item_attachment_favorites_photo_txt_fileName);
        assertEquals(1, kept.size());
        assertEquals("beach.png", ((TextView) kept.get(0)).getText().toString());
    }

    /** Turned while open, the screen still shows the files of the account picked afterwards. */
    @Test
    public void afterATurnThePickedAccountStillFiltersTheFiles() throws Exception {
        CMAccount dee = TestApp.signIn("dee@example.org");
        CMAccount eli = TestApp.signIn("eli@example.org");
        send(eli, dee, "Figures", "report.pdf", "quarterly figures".getBytes("UTF-8"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewAttachmentActivity.start(host, true);
        ActivityController<NewAttachmentActivity> controller = Robolectric.buildActivity(NewAttachmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // recreate() replaces the activity with a new instance, as a configuration change does.
        // Every fragment and view below is read from that new instance.
        NewAttachmentActivity activity = controller.recreate().get();
        final View files = page(activity, NewAttachmentFileFragment.class).getView();
        // eli's report.pdf sits in eli's Sent and dee's Inbox, so the wait ends once any row is
        // shown.
        TestApp.runUntil(() -> !views(files, R.id.view_item_attachments_file_new_rl_container).isEmpty());

        activity.navBarLayout.getTitleView().performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView accounts = window.getContentView().findViewById(R.id.layout_window_account_list_view);
        // The popup's order is not assumed. The scan moves from position 0 until the mailbox
        // equals eli's, and that position is the one clicked.
        int picked = 0;
        while (!eli.mailbox.equals(((CMAccount) accounts.getAdapter().getItem(picked)).mailbox)) picked++;
        accounts.performItemClick(null, picked, picked);
        TestApp.runUntil(() -> views(files, R.id.view_item_attachments_file_new_rl_container).size() == 1);
        List<View> rows = views(files, R.id.view_item_attachments_file_new_rl_container);
        assertEquals(1, rows.size());
        // A single row carrying eli's token shows that the pick filters the recreated screen.
        assertEquals(eli.cmToken, ((AttachmentFileFragment.FileItemState) rows.get(0).getTag()).item.authToken);
    }

    /** Save to Folder into a folder that is gone by then: the copy fails and the file stays where it was. */
    @Test
    public void aFailedSaveToFolderKeepsTheFile() throws Exception {
        CMAccount cal = TestApp.signIn("cal@example.org");
        File kept = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        // The file exists before the save, so the final exists() check shows it was left in place.
        Files.write(kept.toPath(), "quarterly figures".getBytes("UTF-8"));
        // The item is filled by hand with a path, id, title, suffix, size and cal's token, then
        // passed as the "item" extra.
        AttachmentFileFragment.FileItemState state = new AttachmentFileFragment.FileItemState();
        state.item = new AttachmentModel(kept.getAbsolutePath());
        state.item.attachmentId = "att-1";
        state.item.title = "report.pdf";
        state.item.suffixType = "pdf";
        state.item.totalSize = kept.length();
        state.item.authToken = cal.cmToken;
        AttachmentFileDetailActivity detail = Robolectric.buildActivity(AttachmentFileDetailActivity.class,
                new Intent().putExtra("item", state)).setup().get();
        // what the Save to Folder item in the title's more menu does
        FileBrowserActivity.launchFileBrowserWithPath(detail, 1000);
        Intent browse = TestApp.next(detail, FileBrowserActivity.class);
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone");
        // An OK result is delivered for the browser's intent, carrying the path of a "gone" entry
        // under the cache directory that this test never creates.
        shadowOf(detail).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("path", gone.getAbsolutePath()));
        assertTrue(kept.exists());
    }
}
