// Stands in for the app's mail backend: what the stand-in keeps (accounts, mail, contacts, devices, subscriptions).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

/** Everything the stand-in holds, as public fields so fastjson can write it to the data dir and read it back. */
public class Store {
    /** Id (what the app compares), InternalName (labels and "FOLDER:" tags), UIName, has to sync. */
    static final String[][] DEFAULT_FOLDERS = {{"Inbox", "INBOX", "Inbox", "1"}, {"Sent", "Sent", "Sent", "1"},
            {"Draft", "Drafts", "Drafts", "0"}, {"Trash", "Trash", "Trash", "0"}, {"Archive", "Archive", "Archive", "0"},
            {"Spam", "Spam", "Spam", "0"}};
    static final String[] DEFAULT_CATEGORIES = {"Social", "Promotions", "Updates", "Forums"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** New for each fresh store; a cursor made under another epoch is stale. */
    public String epoch = Long.toString(System.currentTimeMillis(), 36);
    public long nextId = 1000, lastTs;
    public Map<String, Account> accounts = new LinkedHashMap<>();
    public Map<String, String> tokens = new HashMap<>();
    /** Tokens ended by UNREGISTER, with their address. */
    public Map<String, String> revoked = new HashMap<>();
    public Map<String, Device> devices = new LinkedHashMap<>();
    public Map<String, Subscription> subscriptions = new HashMap<>();
    public Map<String, Long> pings = new HashMap<>();
    /** The analytics events PING_EVENT carried, oldest first. */
    public List<JSONObject> events = new ArrayList<>();

    public static class Account {
        /** password is null for an account signed in with an auth code. */
        public String email, provider, password, token, timezone, picBlob;
        public String firstName = "", lastName = "", description = "", signature = "";
        /** Change counter of this account's mail; cursors carry it. */
        public long seq;
        public Map<String, Folder> folders = new LinkedHashMap<>(), categories = new LinkedHashMap<>();
        /** Last change of each category's aggregated inbox row. */
        public Map<String, Long> catSeq = new HashMap<>();
        public List<String> userFolders = new ArrayList<>();
        public Map<String, MailThread> threads = new LinkedHashMap<>();
        public Map<String, Message> messages = new LinkedHashMap<>();
        public Map<String, Contact> contacts = new LinkedHashMap<>();
        public Map<String, String> notification = new LinkedHashMap<>();
        /** Day number -> {bytes served, raw size of the mails served}. */
        public Map<String, long[]> traffic = new HashMap<>();
    }

    public static class Folder {
        public String id, internalName, uiName;
        public boolean hasToSync;
    }

    public static class MailThread {
        /** conv is shared by the copies of one conversation in every account. */
        public String id, conv, subject, category;
        public long seq, snoozeUntil;
        public List<String> msgIds = new ArrayList<>();
    }

    public static class Message {
        public String id, threadId, tid, subject, html, text, fromEmail, fromName;
        public Map<String, String> to = new LinkedHashMap<>(), cc = new LinkedHashMap<>(), bcc = new LinkedHashMap<>();
        /** labels are folder InternalNames; before holds them while the mail is in Trash or Spam. */
        public Set<String> labels = new LinkedHashSet<>(), before = new LinkedHashSet<>();
        public boolean seen, flagged, important, snoozed, chopped;
        public long ts, updated, seq, rawSize;
        public List<Att> atts = new ArrayList<>();
    }

    public static class Att {
        public String id, blob, title, filetype;
        public long size;
        public boolean inline;
        public int audioLen;
    }

    public static class Contact {
        public String email, firstName = "", lastName = "", phones = "";
        /** saved: put by the user (PUT_CONTACT); otherwise known from mail exchanged. */
        public boolean star, available = true, saved;
        public long createTs, updateTs, lastContactTs;
    }

    public static class Device {
        public String id, snsToken, snsProvider, detail;
        public boolean enableSns;
        public Set<String> accounts = new LinkedHashSet<>();
    }

    public static class Subscription {
        public String email, productId, orderId, purchaseToken, purchase;
        public long purchaseTime, expiry;
        public boolean autoRenewing;
    }

    String newId() { return Long.toString(nextId++); }

    /** Strictly rising milliseconds, so two mails never share a sort key. */
    long now() { return lastTs = Math.max(System.currentTimeMillis(), lastTs + 1); }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** Lower-case hex MD5. */
    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** An ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONArray arr(Iterable<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.add(o);
        return a;
    }

    Account createAccount(String email, String provider, String password) {
        Account a = new Account();
        a.email = email;
        a.provider = provider;
        a.password = password;
        a.firstName = email.substring(0, email.indexOf('@'));
        for (String[] f : DEFAULT_FOLDERS) {
            a.folders.put(f[1], folder(f[0], f[1], f[2], "1".equals(f[3])));
            if (!"1".equals(f[3])) a.userFolders.add(f[1]);
        }
        for (String c : DEFAULT_CATEGORIES) a.categories.put("CATEGORY:" + c, folder("CATEGORY:" + c, "CATEGORY:" + c, c, false));
        accounts.put(email, a);
        return a;
    }

    private static Folder folder(String id, String internalName, String uiName, boolean hasToSync) {
        Folder f = new Folder();
        f.id = id;
        f.internalName = internalName;
        f.uiName = uiName;
        f.hasToSync = hasToSync;
        return f;
    }

    /** The account's live token, or a fresh one. */
    String issueToken(Account a) {
        if (a.token == null) {
            a.token = "tk-" + randomHex(16);
            tokens.put(a.token, a.email);
        }
        return a.token;
    }

    void revoke(Account a) {
        if (a.token != null) {
            tokens.remove(a.token);
            revoked.put(a.token, a.email);
            a.token = null;
        }
        for (Device d : devices.values()) d.accounts.remove(a.email);
    }

    /** Marks a change of thread t (and of message m when given) in a. */
    void touch(Account a, MailThread t, Message m) {
        a.seq++;
        if (t != null) {
            t.seq = a.seq;
            if (t.category != null) a.catSeq.put(t.category, a.seq);
        }
        if (m != null) {
            m.seq = a.seq;
            m.updated = System.currentTimeMillis();
        }
    }

    /** Notes mail exchanged with address: a recent contact of a, unless the user saved it. */
    void noteContact(Account a, String address, String name, long ts) {
        if (address == null || address.equalsIgnoreCase(a.email)) return;
        Contact c = a.contacts.get(address.toLowerCase());
        if (c == null) {
            c = new Contact();
            c.email = address.toLowerCase();
            c.createTs = ts;
            a.contacts.put(c.email, c);
        }
        if (!c.saved && name != null && !name.trim().isEmpty() && c.firstName.isEmpty() && c.lastName.isEmpty()) {
            String[] n = splitName(name);
            c.firstName = n[0];
            c.lastName = n[1];
        }
        c.lastContactTs = c.updateTs = ts;
    }

    static String[] splitName(String name) {
        String n = name == null ? "" : name.trim();
        int i = n.indexOf(' ');
        return i < 0 ? new String[]{n, ""} : new String[]{n.substring(0, i), n.substring(i + 1).trim()};
    }

    static long day(long millis) { return millis / 86400000L; }

    void countTraffic(Account a, long served, long raw) {
        String d = Long.toString(day(System.currentTimeMillis()));
        if (!a.traffic.containsKey(d)) a.traffic.put(d, new long[2]);
        a.traffic.get(d)[0] += served;
        a.traffic.get(d)[1] += raw;
    }
}
