package com.belrador.letterchat.ui.activities.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.ad.AdsTest;
import com.belrador.letterchat.api.EmailApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.MessageAssembler;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.center.MessageList;
import com.belrador.letterchat.center.ThreadListCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.data.StrangerContact;
import com.belrador.letterchat.ui.activities.me.NotificationSettingsTest;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.ui.activities.thread.Mails;
import com.belrador.letterchat.ui.views.MessageListLongClickActionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A conversation between two accounts opens as chat bubbles; a pull at its top loads older ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class MessageListTest {

    /** Sends a new mail as the app does and waits until the stand-in has it. */
    public static void mail(final CMAccount from, String to, String subject, String text) throws Exception {
        // the account's own contact card comes with the sign-in's contact sync
        TestApp.runUntil(() -> ContactCenter.getInstance().getAccountContact(from.mailbox) != null);
        List<CMContact> list = new ArrayList<>();
        list.add(new StrangerContact(to));
        EmailApi.sendEmail(from, MessageAssembler.buildMessage(null, null, null, list, from.mailbox, "All:", subject, text, null),
                EmailApi.MESSAGE_TYPE.New, null, null, "", 1);
    }

    /** The newest thread of an account's All Inboxes view, fetched through ThreadListCenter. */
    public static CMThread newestThread(final CMAccount account) throws Exception {
        final ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(account.mailbox, "All:");
        TestApp.runUntil(() -> {
            if (center.getThreadList().isEmpty()) {
                center.updateNew(null);
                TestApp.run(300);
            }
            return !center.getThreadList().isEmpty();
        });
        return center.getThreadList().get(0);
    }

    /** A mail written past the app through the stand-in's HTTP API, to bob and a copy to the writer; a reply when thread is set. */
    static String write(CMAccount from, String thread, String text) throws Exception {
        JSONObject meta = new JSONObject().fluentPut("to", new JSONObject().fluentPut("bob@example.org", "").fluentPut(from.mailbox, ""))
                .fluentPut("subject", "Plans").fluentPut("parts", new JSONArray().fluentAdd(text));
        return Mails.post("/messages/send", "token=" + URLEncoder.encode(from.cmToken, "UTF-8") + "&msgType=" + (thread == null ? "new" : "reply")
                + "&ids=" + URLEncoder.encode(new JSONObject().fluentPut("thread_id", thread).toJSONString(), "UTF-8")
                + "&meta=" + URLEncoder.encode(meta.toJSONString(), "UTF-8"));
    }

    static TextView bubbleText(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.message_item_txt_text);
    }

    @Test
    public void aConversationShowsItsMessagesInOrderAPictureOpensTheBrowserAndALongPressTheActions() throws Exception {
        ShadowView.setUseRealDrawTraversals(true); // the pull needs drawn frames
        CMAccount ann = TestApp.signIn("ann@example.org");
        CMAccount bob = TestApp.signIn("bob@example.org");
        mail(ann, bob.mailbox, "Lunch", "Lunch at noon?");
        CMThread bobs = newestThread(bob);
        // bob answers in the thread as the chat bar does
        final MessageList bobList = MessageList.obtainMessageList(bobs);
        bobList.loadFirstPage(null);
        TestApp.runUntil(() -> !bobList.getMessageList().isEmpty());
        // the stand-in stamps mails in whole seconds: the reply comes a second later
        TestApp.run(1100);
        // with a picture of the place
        File photo = new File(AppContext.getInstance().getFilesDir(), "place.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<File> files = new ArrayList<>();
        files.add(photo);
        bobList.reply(null, "Yes, see you", files, 2);
        TestApp.run(1000);

        CMThread anns = newestThread(ann);
        Intent intent = new Intent().putExtra(MessageListActivity.EXTRA_THREAD, anns);
        final MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        final RecyclerView list = activity.recyclerView;
        TestApp.runUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // newest first, drawn from the bottom up: the older mail sits above the reply
        assertEquals("Yes, see you", bubbleText(list, 0).getText().toString());
        assertEquals("Lunch at noon?", bubbleText(list, 1).getText().toString());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.getTop() < list.findViewHolderForAdapterPosition(0).itemView.getTop());

        // the picture opens the image browser
        View bubble = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_item_ll_content);
        bubble.findViewById(R.id.view_pictures_ll_picTopContainer_img1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
        Robolectric.buildActivity(ImageBrowserActivity.class, browser).setup();

        bubble.performLongClick();
        Intent actions = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListLongClickActionActivity.class.getName(), actions.getComponent().getClassName());
        // a VIP user gets no ad on the long press: only the ad's wrapper goes, the actions stay on screen
        AdsTest.subscribe(ann.mailbox);
        MessageListLongClickActionActivity menu = Robolectric.buildActivity(MessageListLongClickActionActivity.class, actions).setup().get();
        TestApp.run(100);
        assertTrue(TestApp.textView(menu.getWindow().getDecorView(), "Copy").getGlobalVisibleRect(new Rect()));

        // a thread of twelve opens on its newest ten; a pull at its top loads the two older ones
        final String id = write(ann, null, "Plans?");
        Thread.sleep(1000); // the stand-in's times are in seconds
        for (int i = 0; i < 11; i++) {
            write(ann, id, "More " + i);
        }
        final ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(ann.mailbox, "All:");
        center.updateNew(null);
        TestApp.runUntil(() -> center.getThreadById(id) != null);
        MessageListActivity plans = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra(MessageListActivity.EXTRA_THREAD, center.getThreadById(id))).setup().get();
        final RecyclerView older = plans.recyclerView;
        TestApp.runUntil(() -> older.getAdapter().getItemCount() == 10);
        assertEquals(10, older.getAdapter().getItemCount());
        older.scrollToPosition(9);
        TestApp.pullDown((View) older.getParent());
        TestApp.runUntil(() -> older.getAdapter().getItemCount() == 12);
        assertEquals(12, older.getAdapter().getItemCount());
        older.scrollToPosition(11);
        TestApp.run(100);
        assertEquals("Plans?", bubbleText(older, 11).getText().toString());
    }

    @Test
    public void twoDeletionsInARowBothReachTheServer() throws Exception {
        final CMAccount lea = TestApp.signIn("lea@example.org");
        final String id = write(lea, null, "First");
        Thread.sleep(1000); // the stand-in's times are in seconds
        write(lea, id, "Second");
        write(lea, id, "Third"); // one stays, so the thread is not emptied
        final ThreadListCenter center = ThreadListCenter.obtainThreadListCenter(lea.mailbox, "All:");
        center.updateNew(null);
        TestApp.runUntil(() -> center.getThreadById(id) != null);
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra(MessageListActivity.EXTRA_THREAD, center.getThreadById(id))).setup().get();
        TestApp.runUntil(() -> activity.recyclerView.getAdapter().getItemCount() == 3);
        List<CMMessage> messages = new ArrayList<>(MessageList.obtainMessageList(center.getThreadById(id)).getMessageList());
        assertEquals(3, messages.size());
        // the second delete comes while the first one's undo bar is still shown
        activity.onDelete(new ArrayList<>(messages.subList(0, 1)));
        activity.onDelete(new ArrayList<>(messages.subList(1, 2)));
        final Store.Account held = NotificationSettingsTest.held(lea.mailbox);
        TestApp.runUntil(() -> held.messages.get(messages.get(0).msgId).labels.contains("Trash")
                && held.messages.get(messages.get(1).msgId).labels.contains("Trash"));
        assertTrue(held.messages.get(messages.get(0).msgId).labels.contains("Trash"));
        assertTrue(held.messages.get(messages.get(1).msgId).labels.contains("Trash"));
    }
}
