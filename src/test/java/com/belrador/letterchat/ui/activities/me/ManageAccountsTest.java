/*
 * Covers account management reached from the Me tab, under native graphics so real bitmaps can be
 * drawn and encoded. The first test signs in two accounts and walks Me tab, account list, one
 * account's detail, cropper and album. It feeds a generated PNG through the content resolver,
 * hands the crop result back to the detail screen by hand, sets a name, and then reads the profile
 * back from the server. It ends by making that account the default and deleting it. The second
 * test checks that a recreated cropper still knows it was started to pick from the album.
 * Throughout, TestApp.next takes the intent a screen started, and the test builds the following
 * screen from it.
 */
package com.belrador.letterchat.ui.activities.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baijiahulian.cropper.CropImageActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.ProfileApi;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.EmailAccountDetailActivity;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.layout.TabHostLayout;
import com.belrador.letterchat.ui.layout.ValidateInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import static com.belrador.letterchat.TestApp.menuItem;
import static com.belrador.letterchat.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab, the account list, one account's profile and avatar, default account, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageAccountsTest {

    @Test
    public void profileAvatarDefaultAndDeleteFromTheMeTab() throws Exception {
        // Two accounts are signed in so the delete at the end can be checked against the one that
        // must remain.
        final CMAccount gina = TestApp.signIn("gina@gmail.com");
        TestApp.signIn("ivy@example.org");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHostLayout) main.findViewById(R.id.layout_main_tabhost)).getItem(2).tabLayout.performClick();
        TestApp.run(300);
        main.findViewById(R.id.fragment_me_add_account).performClick();
        // The account list is built from the intent the Me tab started, so it gets the same extras
        // the app would pass.
        AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class, next(main, AccountListActivity.class)).setup().get();
        LinearLayout rows = list.findViewById(R.id.activity_account_list);
        assertEquals(3, rows.getChildCount()); // both accounts and "add account"
        rows.getChildAt(0).performClick();
        Intent detailIntent = next(list, EmailAccountDetailActivity.class);
        assertEquals("gina@gmail.com", detailIntent.getStringExtra("email"));
        EmailAccountDetailActivity detail = Robolectric.buildActivity(EmailAccountDetailActivity.class, detailIntent).setup().get();
        TestApp.run(500);

        // a new avatar from the album, through the cropper
        detail.findViewById(R.id.btn_edit).performClick();
        // The edit button opens a chooser dialog. populateItems lays out its rows so
        // performItemClick has a child to act on. Index 1 is the album entry, as the GET_CONTENT
        // check below confirms.
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView choices = choice.findViewById(R.id.listview);
        shadowOf(choices).populateItems();
        shadowOf(choices).performItemClick(1);
        // This same intent is passed to receiveResult further down, to deliver the cropper's
        // result to the detail screen.
        Intent cropIntent = next(detail, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // A null class takes whatever the cropper started next, which is the album picker it opens
        // on its own.
        Intent pick = next(crop, null);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 300 by 200 PNG is the input. The JPEG check near the end therefore shows that what was
        // stored is the cropper's output, not this file.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a new stream on each call, so the image can be opened more than
        // once.
        shadowOf(crop.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // Acts as the picker returning with the photo chosen.
        shadowOf(crop).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        crop.findViewById(R.id.btn_submit).performClick();
        // The crop and save finish later, so the test waits for the cropper to close itself.
        TestApp.runUntil(crop::isFinishing);
        assertTrue(crop.isFinishing());
        // Separately built activities are not linked, so the cropper's result code and data are
        // forwarded to the detail screen by hand.
        shadowOf(detail).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // a new name; Done sends the picture, then the profile
        ((ValidateInputView) detail.findViewById(R.id.layout_email_account_detail_first_name_view)).getEditText().setText("Gina");
        ((ValidateInputView) detail.findViewById(R.id.layout_email_account_detail_last_name_view)).getEditText().setText("Green");
        // menuItem finds the Done action's view in the window's decor view.
        menuItem(detail.getWindow().getDecorView(), R.id.action_done).performClick();
        TestApp.runUntil(detail::isFinishing);
        assertTrue(detail.isFinishing());

        // the server gives the new name and the stored picture back
        final CMAccount read = new CMAccount();
        // A fresh CMAccount holding only mailbox and token proves the name and picture come from
        // the server, not from the object already filled in locally.
        read.mailbox = gina.mailbox;
        read.cmToken = gina.cmToken;
        ProfileApi.getProfile(read);
        // The profile call answers asynchronously, so the test waits for the first name to arrive
        // before checking the rest.
        TestApp.runUntil(() -> "Gina".equals(read.first_name));
        assertEquals("Green", read.last_name);
        assertFalse(read.s3_url == null || read.s3_url.isEmpty());
        try (InputStream in = new URL(read.s3_url).openStream()) {
            // the cropper's JPEG
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // default account, then delete it: the other one stays
        detail = Robolectric.buildActivity(EmailAccountDetailActivity.class, detailIntent).setup().get();
        // A second detail screen is built from the same intent. The default flag is checked right
        // away, with no wait after the click.
        detail.findViewById(R.id.layout_default).performClick();
        assertTrue(AccountCenter.getInstance().getAccountByMailbox("gina@gmail.com").defaultAccount);
        // Delete asks for confirmation first; the confirm button of the newest dialog carries it
        // out.
        detail.findViewById(R.id.layout_email_account_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestApp.runUntil(() -> AccountCenter.getInstance().getAccountByMailbox("gina@gmail.com") == null);
        // After the account is gone, settle and run let the follow-on work finish before the
        // screen and the remaining account are checked.
        TestApp.settle();
        TestApp.run(300);
        assertNull(AccountCenter.getInstance().getAccountByMailbox("gina@gmail.com"));
        assertNotNull(AccountCenter.getInstance().getAccountByMailbox("ivy@example.org"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aCancelAfterTheCropperIsRecreatedOpensTheAlbumAgain() throws Exception {
        // A bare host activity starts the cropper through its static crop helper in album mode,
        // with a fixed 100 by 100 crop.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CropImageActivity.crop(host, CropImageActivity.ChooseImageType.TYPE_CHOOSE_FROM_ALBUM,
                CropImageActivity.CropImageType.TYPE_CROP_IMAGE_FIX, 100, 100);
        // Keeping the ActivityController, not just the activity, is what makes recreate possible
        // later.
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, next(host, CropImageActivity.class)).setup();
        Intent pick = next(crop.get(), null);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/8");
        shadowOf(crop.get().getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(crop.get()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));

        // turning the phone makes a new cropper; its Cancel picks from the album again
        crop.recreate();
        crop.get().findViewById(R.id.btn_cancel).performClick();
        // After recreate, get returns the new instance. Seeing GET_CONTENT shows that it kept its
        // album mode.
        assertEquals(Intent.ACTION_GET_CONTENT, next(crop.get(), null).getAction());
    }
}
