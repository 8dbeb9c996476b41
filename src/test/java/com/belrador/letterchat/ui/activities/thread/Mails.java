package com.belrador.letterchat.ui.activities.thread;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMThread;
import com.belrador.letterchat.ui.activities.main.MainActivity;
import com.belrador.letterchat.ui.activities.main.ThreadFragment;
import com.belrador.letterchat.ui.activities.thread.item.MessageItem;
import com.belrador.letterchat.ui.activities.thread.item.ThreadItem;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the thread-list tests share: mail made through the backend stand-in's HTTP API, the main screen and its rows. */
public final class Mails {
    private Mails() {
    }

    /** Sends one mail from an account to an address and returns the new thread id. */
    public static String send(CMAccount from, String to, String subject) throws Exception {
        JSONObject meta = new JSONObject();
        meta.put("to", new JSONObject().fluentPut(to, ""));
        meta.put("subject", subject);
        meta.put("parts", new JSONArray().fluentAdd("text of " + subject));
        return post("/messages/send", "token=" + URLEncoder.encode(from.cmToken, "UTF-8") + "&msgType=new&meta="
                + URLEncoder.encode(meta.toJSONString(), "UTF-8"));
    }

    /** An address on the stand-in that the app has not signed in, to write to the app's accounts. */
    public static CMAccount outsider(String address) throws Exception {
        CMAccount account = new CMAccount();
        account.mailbox = address;
        account.cmToken = JSONObject.parseObject(post("/register", "provider=gmail&email_address=" + URLEncoder.encode(address, "UTF-8")
                + "&token=" + URLEncoder.encode("code-" + address, "UTF-8"))).getString("token");
        return account;
    }

    /** The subjects the stand-in holds in one view of an account, e.g. "FOLDER:Archive" or "MARK:Flagged". */
    static List<String> held(CMAccount account, String view) throws Exception {
        JSONObject data = JSONObject.parseObject(post("/threads/list", "token=" + URLEncoder.encode(account.cmToken, "UTF-8")
                + "&virtual_folder=" + URLEncoder.encode(view, "UTF-8") + "&actionType=Newer&maxCount=50&opt=1"));
        List<String> subjects = new ArrayList<>();
        for (Object thread : data.getJSONArray("threads")) {
            subjects.add(((JSONObject) thread).getString("subject"));
        }
        return subjects;
    }

    /** The thread with this subject as the stand-in lists it in one view of an account (its read_status, flagged...). */
    static JSONObject heldThread(CMAccount account, String view, String subject) throws Exception {
        JSONObject data = JSONObject.parseObject(post("/threads/list", "token=" + URLEncoder.encode(account.cmToken, "UTF-8")
                + "&virtual_folder=" + URLEncoder.encode(view, "UTF-8") + "&actionType=Newer&maxCount=50&opt=1"));
        for (Object thread : data.getJSONArray("threads")) {
            if (subject.equals(((JSONObject) thread).getString("subject"))) {
                return (JSONObject) thread;
            }
        }
        return null;
    }

    public static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("letterchat.debug.host")
                + "/2.0.debug" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = JSONObject.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            assertEquals(reply.toJSONString(), 0, reply.getJSONObject("context").getIntValue("status"));
            return reply.getString("data");
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The main screen as the launcher opens it; its first tab is the mail tab. */
    public static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.run(2000);
        return main;
    }

    static ThreadFragment mailTab(MainActivity main) {
        return (ThreadFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.fragment_thread_recycler);
    }

    /** The threads the mail tab shows, top down (ad and loading rows left out). */
    static List<CMThread> shown(MainActivity main) {
        ThreadListAdapter<?> adapter = (ThreadListAdapter<?>) list(main).getAdapter();
        List<CMThread> threads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ThreadItem) {
                threads.add(((ThreadItem) item).item);
            }
        }
        return threads;
    }

    /** The subjects of the message rows a thread list shows (Unread, Flagged, Snoozed and category views). */
    static List<String> messageRows(RecyclerView list) {
        ThreadListAdapter<?> adapter = (ThreadListAdapter<?>) list.getAdapter();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MessageItem) {
                subjects.add(((MessageItem) adapter.getItem(i)).item.subject);
            }
        }
        return subjects;
    }

    /** Clicks the view that shows the text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View view = TestApp.textView(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The row of the thread with this subject, as the list shows it now. */
    public static View row(MainActivity main, String subject) {
        RecyclerView list = list(main);
        ThreadListAdapter<?> adapter = (ThreadListAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ThreadItem && subject.equals(((ThreadItem) item).item.subject)) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + subject);
    }

    static String threadId(MainActivity main, String subject) {
        for (CMThread thread : shown(main)) {
            if (subject.equals(thread.subject)) {
                return thread.id;
            }
        }
        throw new AssertionError("no thread " + subject);
    }

    public static List<String> subjects(MainActivity main) {
        List<String> subjects = new ArrayList<>();
        for (CMThread thread : shown(main)) {
            subjects.add(thread.accountID + ":" + thread.subject);
        }
        return subjects;
    }
}
