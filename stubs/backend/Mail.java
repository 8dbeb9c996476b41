// Stands in for the app's mail backend: sending, thread and message lists with cursors, commands, search, files.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.MailBackend.ApiError;
import backend.MailBackend.Reply;
import backend.MailBackend.Req;
import backend.Store.Account;
import backend.Store.Att;
import backend.Store.MailThread;
import backend.Store.Message;

import static backend.Store.arr;
import static backend.Store.obj;

/**
 * Views (virtual_folder): "All:" (the inbox; with opt=0 sent mail too), "FOLDER:<InternalName>" (empty unless it syncs), "MARK:Flagged",
 * "MARK:Snoozed", "BOX:Important" (unread inbox mail from a starred contact) and a category id ("CATEGORY:..."),
 * whose threads show in "All:" as one aggregated row. A cursor is "epoch.seq.ts.id": the account's change counter
 * when it was made and the oldest row handed out. Newer answers what changed since seq, Older what is older than
 * that row; a missing or stale cursor starts over (with invalidate_local_cache on a Newer call).
 */
class Mail {
    private static final Pattern HTML_TAG = Pattern.compile(
            "<\\s*/?\\s*(html|body|div|p|br|span|a|b|i|u|em|strong|font|table|tr|td|img|blockquote|ul|ol|li|h[1-6]|pre|hr)\\b[^>]*>",
            Pattern.CASE_INSENSITIVE);
    private static final Comparator<Row> NEWEST_FIRST = (x, y) -> x.ts != y.ts ? Long.compare(y.ts, x.ts) : cmpId(y.id, x.id);
    private static final Comparator<Message> OLDEST_FIRST = (x, y) -> x.ts != y.ts ? Long.compare(x.ts, y.ts) : cmpId(x.id, y.id);

    private final MailBackend b;
    private final Store s;

    Mail(MailBackend b) {
        this.b = b;
        this.s = b.store;
    }

    // ---------------------------------------------------------------- send

    /**
     * Delivers to the sender's Sent and to the inbox of every recipient held here. A reply joins the sender's
     * thread, and each recipient's thread of the same conversation; a forward carries the source's files but
     * removed_att_ids. The body is the parts, the quoted source (reply, forward) and the signature.
     */
    Reply send(Req r) {
        Account a = b.auth(r, r.get("token"));
        JSONObject meta = parseObject(r.get("meta"), "meta"), ids = parseObject(r.get("ids", "{}"), "ids");
        String type = r.get("msgType", "new");
        Map<String, String> to = addresses(meta.getJSONObject("to")), cc = addresses(meta.getJSONObject("cc")),
                bcc = addresses(meta.getJSONObject("bcc"));
        if (to.isEmpty() && cc.isEmpty() && bcc.isEmpty()) throw new ApiError(1, "no recipient");
        JSONObject from = meta.getJSONObject("from");
        String fromName = from != null && from.getString(a.email) != null ? from.getString(a.email) : (a.firstName + " " + a.lastName).trim();
        String subject = meta.getString("subject") != null ? meta.getString("subject") : "";
        Message source = ids.getString("msgid") != null ? a.messages.get(ids.getString("msgid")) : null;
        MailThread thread = type.equals("reply") && ids.getString("thread_id") != null ? a.threads.get(ids.getString("thread_id")) : null;
        thread = thread == null && type.equals("reply") && source != null ? a.threads.get(source.threadId) : thread;

        StringBuilder html = new StringBuilder();
        for (Object p : meta.getJSONArray("parts") != null ? meta.getJSONArray("parts") : new JSONArray()) {
            html.append(html.length() > 0 ? "<br>" : "").append(toHtml(String.valueOf(p)));
        }
        String chatText = toText(html.toString(), true);
        if (source != null && !type.equals("new")) {
            String who = esc(((source.fromName == null ? "" : source.fromName) + " <" + source.fromEmail + ">").trim());
            html.append(type.equals("fwd") ? "<br><br>---------- Forwarded message ----------<br>From: " + who + "<br>Subject: "
                    + esc(source.subject) + "<br>" : "<br><br>" + who + " wrote:<br>");
            html.append("<blockquote>").append(source.html).append("</blockquote>");
        }
        String signature = meta.getString("signature");
        if (signature != null && !signature.trim().isEmpty()) html.append("<br><br><div class=\"signature\">").append(toHtml(signature)).append("</div>");

        List<Att> atts = new ArrayList<>();
        Map<Att, byte[]> received = new IdentityHashMap<>();
        JSONObject attMeta = meta.getJSONObject("attachments") != null ? meta.getJSONObject("attachments") : new JSONObject();
        for (String key : attMeta.keySet()) {
            JSONObject am = attMeta.getJSONObject(key);
            MailBackend.Part part = r.files.get(key);
            if (part == null) throw new ApiError(1, "no file part " + key);
            Att att = new Att();
            att.title = am.getString("filename") != null ? am.getString("filename") : part.filename;
            att.filetype = fileType(am.getString("filetype"), part, att.title);
            att.size = part.data.length;
            att.inline = am.getBooleanValue("is_inline");
            att.audioLen = am.getIntValue("audio_len");
            received.put(att, part.data);
            atts.add(att);
        }
        if (type.equals("fwd") && source != null) {
            JSONArray removed = ids.getJSONArray("removed_att_ids") != null ? ids.getJSONArray("removed_att_ids") : new JSONArray();
            for (Att old : source.atts) if (!removed.contains(old.id)) atts.add(copy(old));
        }
        long total = 0;
        for (Att att : atts) total += att.size;
        if (total > Accounts.MAX_MSG_KB * 1024) throw new ApiError(1, "the mail is larger than " + Accounts.MAX_MSG_KB / 1024 + " MB");
        for (Map.Entry<Att, byte[]> e : received.entrySet()) e.getKey().blob = b.putBlob(e.getValue());

        long ts = s.now();
        String conv = thread != null ? thread.conv : "c" + s.newId();
        thread = thread != null ? thread : newThread(a, conv, subject);
        Set<String> recipients = new LinkedHashSet<>(to.keySet());
        recipients.addAll(cc.keySet());
        recipients.addAll(bcc.keySet());
        boolean chopped = !chatText.equals(toText(html.toString(), false));
        Message mine = newMessage(a, thread, ts, subject, html.toString(), chatText, chopped, fromName, to, cc, bcc, atts);
        mine.tid = ids.getString("tid");
        mine.seen = true;
        mine.labels.add("Sent");
        if (recipients.contains(a.email)) mine.labels.add("INBOX");
        for (String address : recipients) {
            s.noteContact(a, address, to.containsKey(address) ? to.get(address) : cc.containsKey(address) ? cc.get(address) : bcc.get(address), ts);
            Account other = s.accounts.get(address);
            if (other == null || other == a) continue;
            MailThread theirs = null;
            for (MailThread t : other.threads.values()) theirs = conv.equals(t.conv) && !t.msgIds.isEmpty() ? t : theirs;
            theirs = theirs != null ? theirs : newThread(other, conv, subject);
            Map<String, String> shownBcc = new LinkedHashMap<>();
            if (bcc.containsKey(address)) shownBcc.put(address, bcc.get(address));
            List<Att> copies = new ArrayList<>();
            for (Att att : atts) copies.add(copy(att));
            Message m = newMessage(other, theirs, ts, subject, html.toString(), chatText, chopped, fromName, to, cc, shownBcc, copies);
            m.fromEmail = a.email; // the copy lies in other's mailbox, the sender stays a
            m.labels.add("INBOX");
            Store.Contact c = other.contacts.get(a.email);
            m.important = c != null && c.star && c.available;
            s.noteContact(other, a.email, fromName, ts);
            for (Map.Entry<String, String> e : to.entrySet()) s.noteContact(other, e.getKey(), e.getValue(), ts);
            for (Map.Entry<String, String> e : cc.entrySet()) s.noteContact(other, e.getKey(), e.getValue(), ts);
        }
        return Reply.ok(thread.id);
    }

    private MailThread newThread(Account a, String conv, String subject) {
        MailThread t = new MailThread();
        t.id = s.newId();
        t.conv = conv;
        t.subject = subject;
        a.threads.put(t.id, t);
        return t;
    }

    private Message newMessage(Account a, MailThread t, long ts, String subject, String html, String text, boolean chopped,
                               String fromName, Map<String, String> to, Map<String, String> cc, Map<String, String> bcc, List<Att> atts) {
        Message m = new Message();
        m.id = s.newId();
        m.threadId = t.id;
        m.subject = subject;
        m.html = html;
        m.text = text;
        m.chopped = chopped;
        m.fromEmail = a.email;
        m.fromName = fromName;
        m.to.putAll(to);
        m.cc.putAll(cc);
        m.bcc.putAll(bcc);
        m.ts = ts;
        m.atts = atts;
        m.rawSize = html.length() + 400;
        for (Att att : atts) {
            att.id = s.newId();
            m.rawSize += (att.size + 2) / 3 * 4 + 200;
        }
        a.messages.put(m.id, m);
        t.msgIds.add(m.id);
        s.touch(a, t, m);
        return m;
    }

    private static Att copy(Att old) {
        Att att = new Att();
        att.blob = old.blob;
        att.title = old.title;
        att.filetype = old.filetype;
        att.size = old.size;
        att.inline = old.inline;
        att.audioLen = old.audioLen;
        return att;
    }

    private static Map<String, String> addresses(JSONObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : o == null ? Collections.<String, Object>emptyMap().entrySet() : o.entrySet()) {
            if (e.getKey().indexOf('@') <= 0) throw new ApiError(1, "not an email address: " + e.getKey());
            map.put(e.getKey().trim().toLowerCase(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return map;
    }

    private static String fileType(String given, MailBackend.Part part, String name) {
        String t = given != null && given.contains("/") ? given : imageType(part.data);
        t = t == null && name != null ? URLConnection.guessContentTypeFromName(name) : t;
        t = t == null && part.type != null && part.type.contains("/") ? part.type : t;
        return t != null ? t : "application/octet-stream";
    }

    // ---------------------------------------------------------------- views and rows

    static class Row {
        String id, owner;
        long ts, seq;
        JSONObject json;
    }

    static class Cur {
        boolean valid;
        long seq, ts = Long.MAX_VALUE;
        String id = "";
    }

    private static boolean live(Message m) { return !m.labels.contains("Trash") && !m.labels.contains("Spam"); }

    /** The InternalName a "FOLDER:" tag (or a bare name or Id) stands for; null for virtual tags and categories. */
    private static String folderOf(Account a, String tag) {
        if (tag == null || tag.equals("All:") || tag.startsWith("MARK:") || tag.startsWith("BOX:") || a.categories.containsKey(tag)) return null;
        String name = tag.startsWith("FOLDER:") ? tag.substring(7) : tag;
        for (Store.Folder f : a.folders.values()) {
            if (f.internalName.equalsIgnoreCase(name) || f.id.equalsIgnoreCase(name)) return f.internalName;
        }
        throw new ApiError(1, "unknown folder " + tag);
    }

    private static String checkView(Account a, String tag) {
        if (!tag.equals("MARK:Flagged") && !tag.equals("MARK:Snoozed") && !tag.equals("BOX:Important")) folderOf(a, tag);
        return tag;
    }

    private static List<Message> messages(Account a, MailThread t) {
        List<Message> list = new ArrayList<>();
        for (String id : t.msgIds) if (a.messages.containsKey(id)) list.add(a.messages.get(id));
        return list;
    }

    /** The messages of t a view shows: in Trash or Spam those there, elsewhere all the others. */
    private static List<Message> visible(Account a, MailThread t, String tag) {
        String f = folderOf(a, tag);
        boolean bin = "Trash".equals(f) || "Spam".equals(f);
        List<Message> list = new ArrayList<>();
        for (Message m : messages(a, t)) if (bin ? m.labels.contains(f) : live(m)) list.add(m);
        return list;
    }

    private static boolean inView(Account a, MailThread t, String tag, boolean withSent, long now) {
        boolean awake = t.snoozeUntil <= now, category = a.categories.containsKey(tag);
        String f = folderOf(a, tag);
        for (Message m : messages(a, t)) {
            boolean inbox = live(m) && (m.labels.contains("INBOX") || withSent && !category && m.labels.contains("Sent"));
            if (tag.equals("All:") ? t.category == null && awake && inbox
                    : tag.equals("MARK:Snoozed") ? !awake && live(m)
                    : tag.equals("MARK:Flagged") ? live(m) && m.flagged
                    : tag.equals("BOX:Important") ? inbox && m.important && !m.seen
                    : category ? tag.equals(t.category) && awake && inbox
                    : m.labels.contains(f) && (a.folders.get(f).hasToSync || a.userFolders.contains(f))) {
                return true;
            }
        }
        return false;
    }

    /** The rows of a view, newest first; in "All:" each category holding inbox threads is one aggregated row. */
    private List<Row> rows(Req r, Account a, String tag, boolean withSent) {
        long now = System.currentTimeMillis();
        List<Row> rows = new ArrayList<>();
        Map<String, List<MailThread>> aggregated = new LinkedHashMap<>();
        for (MailThread t : a.threads.values()) {
            if (inView(a, t, tag, withSent, now)) {
                List<Message> vis = visible(a, t, tag);
                rows.add(row(t.id, a, vis.get(vis.size() - 1).ts, t.seq, threadJson(r, t, vis)));
            } else if (tag.equals("All:") && t.category != null && inView(a, t, t.category, false, now)) {
                if (!aggregated.containsKey(t.category)) aggregated.put(t.category, new ArrayList<MailThread>());
                aggregated.get(t.category).add(t);
            }
        }
        for (Map.Entry<String, List<MailThread>> e : aggregated.entrySet()) {
            List<Message> ms = new ArrayList<>();
            for (MailThread t : e.getValue()) ms.addAll(visible(a, t, "All:"));
            Collections.sort(ms, OLDEST_FIRST);
            Store.Folder c = a.categories.get(e.getKey());
            JSONObject j = threadJson(r, e.getValue().get(0), ms);
            j.putAll(obj("thread_id", c.id, "subject", c.uiName, "snippet", ms.get(ms.size() - 1).subject, "is_aggregated", true,
                    "to_address", new JSONArray(), "cc_address", new JSONArray(), "bcc_address", new JSONArray(), "attachments", new JSONArray()));
            Long seq = a.catSeq.get(c.id);
            rows.add(row(c.id, a, ms.get(ms.size() - 1).ts, seq == null ? 0 : seq, j));
        }
        Collections.sort(rows, NEWEST_FIRST);
        return rows;
    }

    private static Row row(String id, Account a, long ts, long seq, JSONObject json) {
        Row row = new Row();
        row.id = id;
        row.owner = a.email;
        row.ts = ts;
        row.seq = seq;
        row.json = json;
        return row;
    }

    /** A thread filed under a category is mail from a service, not a conversation: it says should_skip_chat. */
    private JSONObject threadJson(Req r, MailThread t, List<Message> vis) {
        Message last = vis.get(vis.size() - 1);
        boolean read = true, flagged = false, important = false;
        JSONArray atts = new JSONArray();
        for (Message m : vis) {
            read &= m.seen;
            flagged |= m.flagged;
            important |= m.important;
            for (Att att : m.atts) atts.add(attJson(r, att));
        }
        return obj("thread_id", t.id, "subject", t.subject, "snippet", snippet(last), "is_aggregated", false, "is_sub_group", false,
                "is_important", important, "updatets", Long.toString(last.ts / 1000), "send_ts", Long.toString(last.ts / 1000),
                "snooze_ts", t.snoozeUntil / 1000, "from_address", address(r, last.fromEmail, last.fromName),
                "to_address", addressList(r, last.to), "cc_address", addressList(r, last.cc), "bcc_address", addressList(r, last.bcc),
                "flagged", flagged, "read_status", read, "attachments", atts, "message_num", vis.size(), "message_id", last.id,
                "should_skip_chat", t.category != null, "category_list", arr(t.category == null ? Collections.emptyList() : Collections.singletonList(t.category)));
    }

    /** A message as the app parses it (CMMessage); its raw size counts as served for TRAFFIC. */
    private JSONObject msgJson(Req r, Account a, Message m) {
        MailThread t = a.threads.get(m.threadId);
        JSONArray parts = new JSONArray(), atts = new JSONArray();
        if (!m.text.isEmpty()) parts.add(obj("text", m.text));
        for (Att att : m.atts) {
            parts.add(obj("attId", att.id));
            atts.add(attJson(r, att));
        }
        s.countTraffic(a, 0, m.rawSize);
        return obj("message_id", m.id, "thread_id", m.threadId, "tid", m.tid, "subject", m.subject, "snippet", snippet(m),
                "send_ts", Long.toString(m.ts / 1000), "update_ts", Long.toString(m.updated / 1000), "read_status", m.seen,
                "flagged", m.flagged, "is_important", m.important, "has_snoozed_message", m.snoozed, "is_chopped", m.chopped,
                "original_text_message", toText(m.html, false), "message", parts, "attachments", atts, "labels", arr(m.labels),
                "categories", arr(t == null || t.category == null ? Collections.emptyList() : Collections.singletonList(t.category)),
                "unsubscribe_email", null, "unsubscribe_url", null, "from_address", address(r, m.fromEmail, m.fromName),
                "to_address", addressList(r, m.to), "cc_address", addressList(r, m.cc), "bcc_address", addressList(r, m.bcc));
    }

    private JSONObject attJson(Req r, Att att) {
        return obj("attachment_id", att.id, "title", att.title, "filetype", att.filetype, "size", Long.toString(att.size),
                "thumbnail_url", thumbnailUrl(r, att), "is_inline", att.inline, "audio_len_in_sec", att.audioLen);
    }

    private static String thumbnailUrl(Req r, Att att) {
        return att.filetype.startsWith("image/") ? r.baseUrl() + "/pub/thumbnail?type=attachment&id=" + att.id + "&w=240&h=240" : "";
    }

    private JSONObject address(Req r, String email, String name) {
        Account user = email == null ? null : s.accounts.get(email.toLowerCase());
        String[] n = Store.splitName(name);
        n = n[0].isEmpty() && n[1].isEmpty() && user != null ? new String[]{user.firstName, user.lastName} : n;
        boolean pic = user != null && user.picBlob != null;
        try {
            return obj("email", email, "first_name", n[0], "last_name", n[1], "has_avatar", pic,
                    "avatar_url", pic ? r.baseUrl() + "/avatar?email=" + URLEncoder.encode(email, "UTF-8") : "");
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private JSONArray addressList(Req r, Map<String, String> map) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : map.entrySet()) list.add(address(r, e.getKey(), e.getValue()));
        return list;
    }

    private static String snippet(Message m) {
        String t = m.text.replaceAll("\\s+", " ").trim();
        return t.length() > 140 ? t.substring(0, 140) : t;
    }

    // ---------------------------------------------------------------- cursors and lists

    private Cur cursor(Account a, String text) {
        Cur c = new Cur();
        String[] p = text == null ? new String[0] : text.split("\\.", -1);
        try {
            if (p.length == 4 && p[0].equals(s.epoch)) {
                c.seq = Long.parseLong(p[1]);
                c.ts = p[2].isEmpty() ? Long.MAX_VALUE : Long.parseLong(p[2]);
                c.id = p[3];
                c.valid = c.seq <= a.seq;
            }
        } catch (NumberFormatException e) { c.valid = false; }
        return c;
    }

    private String cursor(long seq, long ts, String id) {
        return s.epoch + "." + seq + "." + (ts == Long.MAX_VALUE ? "" : Long.toString(ts)) + "." + id;
    }

    private static int cmpId(String x, String y) { return x.length() != y.length() ? x.length() - y.length() : x.compareTo(y); }

    private static boolean older(long ts, String id, Cur c) { return ts < c.ts || ts == c.ts && cmpId(id, c.id) < 0; }

    private static <T> List<T> slice(List<T> list, int offset, int size) {
        return offset >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + size)));
    }

    Reply threadsList(Req r) {
        Account a = b.auth(r, r.get("token"));
        String tag = checkView(a, r.get("virtual_folder", "All:"));
        applyCmds(r, a);
        JSONObject all = list(r, Collections.singletonList(a), Collections.singletonList(tag), Collections.singletonList(r.get("cursor")));
        JSONArray threads = new JSONArray(), deleted = new JSONArray();
        for (Object o : all.getJSONArray("threads")) threads.add(((JSONObject) o).get("thread"));
        for (Object o : all.getJSONArray("deleted_thread_id_list")) deleted.add(((JSONObject) o).get("thread_id"));
        return Reply.ok(obj("threads", threads, "cursor", all.getJSONArray("cursors").getJSONObject(0).get("cursor"),
                "invalidate_local_cache", all.get("invalidate_local_cache"), "deleted_thread_id_list", deleted,
                "aggregated_virtual_folders", all.get("aggregated_virtual_folders")));
    }

    Reply threadsAll(Req r) {
        List<Account> accs = new ArrayList<>();
        List<String> tags = new ArrayList<>(), curs = new ArrayList<>();
        JSONArray ended = new JSONArray();
        for (Object o : JSON.parseArray(r.get("payloads", "[]"))) {
            JSONObject p = (JSONObject) o;
            try {
                Account a = b.auth(r, p.getString("token"));
                tags.add(checkView(a, p.getString("virtual_folder") != null ? p.getString("virtual_folder") : "All:"));
                curs.add(p.getString("cursor"));
                accs.add(a);
            } catch (ApiError e) {
                if (e.status != 20) throw e;
                ended.addAll(((JSONObject) e.meta).getJSONArray("client_errors"));
            }
        }
        if (!ended.isEmpty()) throw new ApiError(20, "a session was ended", obj("client_errors", ended));
        if (accs.isEmpty()) throw new ApiError(1, "payloads missing");
        applyCmds(r, null);
        return Reply.ok(list(r, accs, tags, curs));
    }

    /**
     * The threads of the accounts' views, merged newest first (THREADS_LIST is the case of one account): on Newer
     * what changed since each cursor, on Older (or after a restart) the next maxCount rows of all of them.
     */
    private JSONObject list(Req r, List<Account> accs, List<String> tags, List<String> texts) {
        boolean newer = !"Older".equals(r.get("actionType")), withSent = "0".equals(r.get("opt")), restart = false;
        int max = Math.max(1, r.getInt("maxCount", 10));
        List<Cur> curs = new ArrayList<>();
        for (int i = 0; i < accs.size(); i++) {
            wake(accs.get(i));
            curs.add(cursor(accs.get(i), texts.get(i)));
            restart |= !curs.get(i).valid && (newer || texts.get(i) != null && !texts.get(i).isEmpty());
        }
        List<Row> out = new ArrayList<>();
        JSONArray deleted = new JSONArray(), cursors = new JSONArray(), aggregated = new JSONArray();
        Set<String> categories = new HashSet<>();
        for (int i = 0; i < accs.size(); i++) {
            Account a = accs.get(i);
            Cur c = curs.get(i);
            List<Row> rows = rows(r, a, tags.get(i), withSent), picked = new ArrayList<>();
            Set<String> shown = new HashSet<>();
            for (Row row : rows) {
                shown.add(row.id);
                if (newer && !restart ? row.seq > c.seq : (restart || !c.valid || older(row.ts, row.id, c)) && picked.size() < max) {
                    picked.add(row);
                }
            }
            if (newer && !restart) {
                for (MailThread t : a.threads.values()) {
                    if (t.seq > c.seq && !shown.contains(t.id)) deleted.add(obj("owner_email", a.email, "thread_id", t.id));
                }
                for (Map.Entry<String, Long> e : a.catSeq.entrySet()) {
                    if (e.getValue() > c.seq && !shown.contains(e.getKey())) deleted.add(obj("owner_email", a.email, "thread_id", e.getKey()));
                }
            }
            out.addAll(picked);
            for (Row row : rows(r, a, "All:", false)) {
                if (a.categories.containsKey(row.id) && categories.add(row.id)) aggregated.add(Accounts.folderJson(a.categories.get(row.id), true));
            }
        }
        Collections.sort(out, NEWEST_FIRST);
        out = newer && !restart ? out : slice(out, 0, max);
        for (int i = 0; i < accs.size(); i++) {
            Account a = accs.get(i);
            Cur c = curs.get(i);
            Row oldest = null;
            for (Row row : out) oldest = row.owner.equals(a.email) ? row : oldest;
            boolean fresh = restart || !c.valid;
            // Newer keeps the oldest row handed out before, unless none was
            if (newer && !restart && c.ts != Long.MAX_VALUE) oldest = null;
            String next = oldest != null ? cursor(fresh || newer ? a.seq : c.seq, oldest.ts, oldest.id)
                    : fresh ? cursor(a.seq, Long.MAX_VALUE, "") : cursor(newer ? a.seq : c.seq, c.ts, c.id);
            cursors.add(obj("owner_email", a.email, "cursor", next));
        }
        JSONArray threads = new JSONArray();
        for (Row row : out) threads.add(obj("owner_email", row.owner, "thread", row.json));
        return obj("threads", threads, "cursors", cursors, "invalidate_local_cache", restart && newer, "deleted_thread_id_list", deleted,
                "aggregated_virtual_folders", aggregated);
    }

    /** The messages of a thread (or of an aggregated category) in a view, oldest first, paged like the thread lists. */
    Reply messageList(Req r) {
        Account a = b.auth(r, r.get("token"));
        String tag = checkView(a, r.get("virtual_folder", "All:")), threadId = r.get("threadid", "");
        applyCmds(r, a);
        wake(a);
        List<Message> all = new ArrayList<>(), vis = new ArrayList<>();
        boolean category = a.categories.containsKey(threadId);
        for (MailThread t : a.threads.values()) {
            if (category ? threadId.equals(t.category) : t.id.equals(threadId)) {
                all.addAll(messages(a, t));
                if (!category || inView(a, t, threadId, false, System.currentTimeMillis())) vis.addAll(visible(a, t, category ? "All:" : tag));
            }
        }
        Collections.sort(vis, OLDEST_FIRST);
        boolean newer = !"Older".equals(r.get("actionType")), invalidate = false;
        int max = Math.max(1, r.getInt("maxCount", 10));
        Cur c = cursor(a, r.get("cursor"));
        List<Message> page = new ArrayList<>();
        for (Message m : c.valid && newer ? all : Collections.<Message>emptyList()) {
            if (m.seq > c.seq) {
                invalidate |= !vis.contains(m);
                page.add(m);
            }
        }
        Collections.sort(page, OLDEST_FIRST);
        if (!c.valid || invalidate) {
            page = slice(vis, Math.max(0, vis.size() - max), max);
            invalidate = (newer || invalidate) && (category || a.threads.containsKey(threadId));
        } else if (!newer) {
            List<Message> before = new ArrayList<>();
            for (Message m : vis) if (older(m.ts, m.id, c)) before.add(m);
            page = slice(before, Math.max(0, before.size() - max), max);
        }
        String next = !page.isEmpty() && (!c.valid || invalidate || !newer || c.ts == Long.MAX_VALUE)
                ? cursor(newer || !c.valid ? a.seq : c.seq, page.get(0).ts, page.get(0).id)
                : c.valid && !invalidate ? cursor(newer ? a.seq : c.seq, c.ts, c.id) : cursor(a.seq, Long.MAX_VALUE, "");
        JSONArray list = new JSONArray();
        for (Message m : page) list.add(msgJson(r, a, m));
        return Reply.ok(obj("messages", list, "cursor", next, "invalidate_local_cache", invalidate));
    }

    /** MESSAGES_DETAIL, or MESSAGES_ORIGIN (the HTML alone). */
    Reply detail(Req r, boolean origin) {
        Account a = b.auth(r, r.get("token"));
        Message m = a.messages.get(r.get("msgid", ""));
        if (m == null) throw new ApiError(1, "no message " + r.get("msgid"));
        if (origin) {
            s.countTraffic(a, 0, m.rawSize);
            return Reply.ok(obj("original_message", m.html, "message_type", "html"));
        }
        JSONObject j = msgJson(r, a, m);
        j.putAll(obj("original_message", m.html, "original_message_type", "html"));
        return Reply.ok(obj("messages", arr(Collections.singletonList(j))));
    }

    // ---------------------------------------------------------------- commands

    /** Queued commands ("cmds") run before a list is answered; one without a token acts for dflt. */
    private void applyCmds(Req r, Account dflt) {
        JSONArray cmds;
        try {
            cmds = JSON.parseArray(r.get("cmds", "[]"));
        } catch (Exception e) { throw new ApiError(1, "cmds is not a JSON list"); }
        for (Object o : cmds) {
            JSONObject cmd = (JSONObject) o;
            JSONObject params = cmd.getJSONObject("params") != null ? cmd.getJSONObject("params") : new JSONObject();
            Account a = params.getString("token") != null ? b.account(params.getString("token")) : dflt;
            if (a != null) command(a, cmd.getString("cmd"), params);
        }
    }

    /** THREADS_UPDATE, THREADS_MOVE, MESSAGES_UPDATE, MESSAGES_MOVE and SET_MSG_SNOOZE sent as forms. */
    Reply directCommand(Req r) {
        command(b.auth(r, r.get("token")), r.path, new JSONObject(new LinkedHashMap<String, Object>(r.p)));
        return Reply.ok("");
    }

    private void command(Account a, String cmd, JSONObject p) {
        String tag = p.getString("virtual_folder") != null ? p.getString("virtual_folder") : "All:";
        String from = p.getString("from_folder"), to = p.getString("to_folder");
        List<MailThread> threads = new ArrayList<>();
        List<Message> msgs = new ArrayList<>();
        for (Object id : JSON.parseArray(p.getString("threadids") != null ? p.getString("threadids") : "[]")) {
            for (MailThread t : a.threads.values()) if (t.id.equals(String.valueOf(id)) || String.valueOf(id).equals(t.category)) threads.add(t);
        }
        for (Object id : JSON.parseArray(p.getString("msgids") != null ? p.getString("msgids") : "[]")) {
            if (a.messages.containsKey(String.valueOf(id))) msgs.add(a.messages.get(String.valueOf(id)));
        }
        switch (String.valueOf(cmd)) {
            case "/threads/update":
                for (MailThread t : threads) flags(a, t, visible(a, t, tag), p, tag);
                break;
            case "/messages/update":
                for (Message m : msgs) flags(a, a.threads.get(m.threadId), Collections.singletonList(m), p, tag);
                break;
            case "/threads/move":
                for (MailThread t : threads) moveThread(a, t, from, to);
                break;
            case "/messages/move":
                for (Message m : msgs) {
                    moveMessage(a, m, from, to);
                    s.touch(a, a.threads.get(m.threadId), m);
                }
                break;
            case "/messages/snooze":
                snooze(a, parseObject(p.getString("meta"), "meta"));
                break;
            default:
                throw new ApiError(1, "unknown command " + cmd);
        }
    }

    /** add_flag / del_flag: \Seen, \Flagged, \Deleted (into Trash; out of Trash or Spam, for good). */
    private void flags(Account a, MailThread t, List<Message> ms, JSONObject p, String tag) {
        for (String key : new String[]{"add_flag", "del_flag"}) {
            boolean add = key.equals("add_flag");
            for (String flag : p.getString(key) == null ? new String[0] : p.getString(key).trim().split("\\s+")) {
                String f = flag.replace("\\", "").toLowerCase(Locale.ROOT);
                if (!f.equals("seen") && !f.equals("flagged") && !f.equals("deleted")) throw new ApiError(1, "unknown flag " + flag);
                String folder = folderOf(a, tag);
                for (Message m : new ArrayList<>(ms)) {
                    if (f.equals("deleted") && add && ("Trash".equals(folder) || "Spam".equals(folder))) {
                        a.messages.remove(m.id);
                        t.msgIds.remove(m.id);
                        s.touch(a, t, null);
                        continue;
                    }
                    if (f.equals("seen")) m.seen = add;
                    if (f.equals("flagged")) m.flagged = add;
                    if (f.equals("deleted") && add) toBin(m, "Trash");
                    s.touch(a, t, m);
                }
            }
        }
    }

    private void moveThread(Account a, MailThread t, String from, String to) {
        if (to == null) throw new ApiError(1, "to_folder missing");
        String old = t.category;
        if (a.categories.containsKey(to) || from != null && a.categories.containsKey(from)) {
            t.category = a.categories.containsKey(to) ? to : null;
            s.touch(a, t, null);
            if (old != null) a.catSeq.put(old, a.seq);
            if (t.category != null || to.equals("All:")) return;
            from = "All:";
        }
        for (Message m : visible(a, t, from != null ? from : "All:")) {
            moveMessage(a, m, from, to);
            s.touch(a, t, m);
        }
    }

    /** Out of from (a virtual view means the inbox) into to; into Trash or Spam a mail leaves every other folder. */
    private static void moveMessage(Account a, Message m, String from, String to) {
        String target = to == null ? null : to.equals("All:") ? "INBOX" : folderOf(a, to);
        if (target == null) throw new ApiError(1, "cannot move mail to " + to);
        if (target.equals("Trash") || target.equals("Spam")) {
            toBin(m, target);
            return;
        }
        boolean fromBin = !live(m);
        String source = from == null ? null : folderOf(a, from);
        m.labels.removeAll(java.util.Arrays.asList(source != null ? source : "INBOX", "Trash", "Spam"));
        m.labels.addAll(fromBin && target.equals("INBOX") && !m.before.isEmpty() ? m.before : Collections.singleton(target));
        m.before.clear();
    }

    /** Into Trash or Spam, remembering the folders the mail leaves: a restore to the inbox puts it back there. */
    private static void toBin(Message m, String bin) {
        if (live(m)) {
            m.before.clear();
            m.before.addAll(m.labels);
        }
        m.labels.clear();
        m.labels.add(bin);
    }

    /** meta: thread_id, msgid (optional), trigger_time in ms, or null to wake the thread. */
    private void snooze(Account a, JSONObject meta) {
        Message m = meta.getString("msgid") != null ? a.messages.get(meta.getString("msgid")) : null;
        MailThread t = meta.getString("thread_id") != null ? a.threads.get(meta.getString("thread_id")) : null;
        t = t == null && m != null ? a.threads.get(m.threadId) : t;
        if (t == null) return;
        Long trigger = meta.getLong("trigger_time");
        t.snoozeUntil = trigger == null ? 0 : trigger;
        for (Message x : m != null ? Collections.singletonList(m) : messages(a, t)) { x.snoozed = trigger != null; s.touch(a, t, x); }
        s.touch(a, t, m);
    }

    /** Threads whose snooze time has come are back in their folders. */
    private void wake(Account a) {
        for (MailThread t : a.threads.values()) {
            if (t.snoozeUntil > 0 && t.snoozeUntil <= System.currentTimeMillis()) {
                t.snoozeUntil = 0;
                for (Message m : messages(a, t)) {
                    m.snoozed = false;
                    s.touch(a, t, m);
                }
                s.touch(a, t, null);
            }
        }
    }

    // ---------------------------------------------------------------- search and attachments

    /** query_type 0 words (subject, body, sender), 1 contacts, 2 both; query_condition flag | image | file | favorite_attachment. */
    Reply search(Req r) {
        List<Account> accs = b.accountsOf(r, "tokens");
        int type = r.getInt("query_type", 0), size = Math.max(1, r.getInt("size", 10)), offset = Math.max(0, r.getInt("cursor", 0));
        List<String> words = new ArrayList<>();
        for (String w : r.get("query_str", "").toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty()) words.add(w);
        Set<String> emails = new HashSet<>();
        for (Object o : JSON.parseArray(r.get("emails", "[]"))) emails.add(String.valueOf(o).trim().toLowerCase());
        if (type != 1 && words.isEmpty()) throw new ApiError(1, "query_str missing");
        if (type != 0 && emails.isEmpty()) throw new ApiError(1, "emails missing");
        String condition = r.get("query_condition", ""), threadId = r.get("thread_id");
        List<Object[]> hits = new ArrayList<>(); // {account, message, highlights}
        for (Account a : accs) {
            for (Message m : a.messages.values()) {
                if (!live(m) || threadId != null && !threadId.equals(m.threadId) || condition.equals("flag") && !m.flagged) continue;
                if (type != 0 && !emails.contains(m.fromEmail) && Collections.disjoint(emails, m.to.keySet())
                        && Collections.disjoint(emails, m.cc.keySet())) continue;
                String body = toText(m.html, false), from = ((m.fromName == null ? "" : m.fromName) + " <" + m.fromEmail + ">").trim();
                String all = (m.subject + "\n" + body + "\n" + from).toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String w : type != 1 ? words : Collections.<String>emptyList()) match &= all.contains(w);
                JSONArray highlights = new JSONArray();
                if (match && type != 1) {
                    highlight(highlights, "subject", m.subject, words, false);
                    highlight(highlights, "message", body, words, true);
                    highlight(highlights, "from", from, words, false);
                }
                if (match) hits.add(new Object[]{a, m, highlights});
            }
        }
        Collections.sort(hits, (x, y) -> OLDEST_FIRST.compare((Message) y[1], (Message) x[1]));
        if (condition.equals("image") || condition.equals("file") || condition.equals("favorite_attachment")) {
            List<JSONObject> items = new ArrayList<>();
            for (Object[] h : hits) {
                for (Att att : ((Message) h[1]).atts) {
                    if (fits(att, condition.equals("favorite_attachment") ? "favorite" : condition)) items.add(attItemJson(r, (Account) h[0], (Message) h[1], att));
                }
            }
            return Reply.ok(obj("cursor", offset + size < items.size() ? Integer.toString(offset + size) : "",
                    "attachments", arr(slice(items, offset, size))));
        }
        Set<String> threads = new HashSet<>();
        List<Object[]> kept = new ArrayList<>();
        for (Object[] h : hits) {
            if (!"true".equals(r.get("group_by_thread")) || threads.add(((Account) h[0]).email + "/" + ((Message) h[1]).threadId)) kept.add(h);
        }
        JSONArray list = new JSONArray();
        for (Object[] h : slice(kept, offset, size)) {
            Account a = (Account) h[0];
            Message m = (Message) h[1];
            list.add(obj("email", a.email, "email_message", msgJson(r, a, m), "highlights", h[2],
                    "internal_message_id", Long.parseLong(m.id), "internal_thread_id", Long.parseLong(m.threadId)));
        }
        return Reply.ok(obj("cursor", offset + size < kept.size() ? Integer.toString(offset + size) : "", "retrieved_emails", list));
    }

    /** The words of text marked with <em> (HTML-escaped), the whole text or an excerpt around the first one. */
    private static void highlight(JSONArray into, String field, String text, List<String> words, boolean excerpt) {
        String low = text.toLowerCase(Locale.ROOT);
        if (low.length() != text.length()) return;
        int first = -1;
        boolean[] mark = new boolean[text.length()];
        for (String w : words) {
            for (int i = low.indexOf(w); i >= 0; i = low.indexOf(w, i + 1)) {
                first = first < 0 ? i : Math.min(first, i);
                for (int k = i; k < i + w.length(); k++) mark[k] = true;
            }
        }
        if (first < 0) return;
        int from = excerpt ? Math.max(0, first - 40) : 0, to = excerpt ? Math.min(text.length(), first + 100) : text.length();
        StringBuilder sb = new StringBuilder(from > 0 ? "..." : "");
        for (int i = from; i < to; i++) {
            if (i == from ? mark[i] : mark[i] != mark[i - 1]) sb.append(mark[i] ? "<em>" : "</em>");
            sb.append(esc(String.valueOf(text.charAt(i))));
        }
        sb.append(mark[to - 1] ? "</em>" : "").append(to < text.length() ? "..." : "");
        into.add(obj("field", field, "fragments", arr(Collections.singletonList(sb.toString().replace("\n", " ")))));
    }

    /** kind image | file; favorites are kept on the device (the app marks none here), so "favorite" fits none. */
    private static boolean fits(Att att, String kind) {
        return !kind.equals("favorite") && kind.equals("image") == att.filetype.startsWith("image/");
    }

    private JSONObject attItemJson(Req r, Account a, Message m, Att att) {
        return obj("attachment_id", att.id, "message_id", m.id, "title", att.title, "size", Long.toString(att.size), "filetype", att.filetype,
                "from_address", address(r, m.fromEmail, m.fromName), "subject", m.subject, "snippet", snippet(m), "send_ts", m.ts / 1000,
                "audio_len_in_sec", att.audioLen, "account", a.email, "is_favorite", false, "owner_email", a.email,
                "is_inline", att.inline, "thumbnail_url", thumbnailUrl(r, att));
    }

    /** request = {attachment_type: image | file, or only_favorite: true; cursor; max_count}, newest first. */
    Reply attachmentList(Req r) {
        List<Account> accs = b.accountsOf(r, "tokens");
        JSONObject req = parseObject(r.get("request", "{}"), "request");
        String kind = req.getBooleanValue("only_favorite") ? "favorite" : String.valueOf(req.getString("attachment_type"));
        if (!kind.equals("favorite") && !kind.equals("image") && !kind.equals("file")) throw new ApiError(1, "attachment_type must be image or file");
        int max = req.getIntValue("max_count") > 0 ? req.getIntValue("max_count") : 20, offset;
        try {
            offset = Math.max(0, Integer.parseInt(req.getString("cursor")));
        } catch (Exception e) { offset = 0; }
        List<Object[]> found = new ArrayList<>();
        for (Account a : accs) {
            for (Message m : a.messages.values()) for (Att att : live(m) ? m.atts : Collections.<Att>emptyList()) if (fits(att, kind)) found.add(new Object[]{a, m, att});
        }
        Collections.sort(found, (x, y) -> OLDEST_FIRST.compare((Message) y[1], (Message) x[1]));
        JSONArray list = new JSONArray();
        for (Object[] f : slice(found, offset, max)) list.add(attItemJson(r, (Account) f[0], (Message) f[1], (Att) f[2]));
        return Reply.ok(obj("cursor", offset + max < found.size() ? Integer.toString(offset + max) : "", "attachments", list));
    }

    private static Att findAtt(Account a, String id) {
        for (Message m : a.messages.values()) for (Att att : m.atts) if (att.id.equals(id)) return att;
        return null;
    }

    /** ATTACHMENT_DOWNLOAD: the stored bytes, no envelope. */
    Reply download(Req r) {
        Att att = findAtt(b.auth(r, r.get("token")), r.get("attid", ""));
        byte[] data = att == null ? null : b.blobs.get(att.blob);
        return data == null ? Reply.notFound() : Reply.raw(data, att.filetype);
    }

    /** /pub/thumbnail?type=attachment|category_icon&id=&w=&h=: the attached picture, or a category's disc as PNG. */
    Reply thumbnail(Req r) {
        int w = Math.min(1024, Math.max(8, r.getInt("w", 64))), h = Math.min(1024, Math.max(8, r.getInt("h", 64)));
        String id = r.get("id", "");
        try {
            if ("category_icon".equals(r.get("type"))) {
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.getHSBColor((id.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
                g.fillOval(0, 0, w, h);
                g.dispose();
                return Reply.raw(png(img), "image/png");
            }
            for (Account a : "attachment".equals(r.get("type")) ? s.accounts.values() : Collections.<Account>emptyList()) {
                Att att = findAtt(a, id);
                byte[] data = att == null ? null : b.blobs.get(att.blob);
                if (data != null && imageType(data) != null) return Reply.raw(data, imageType(data)); // the app's image loader scales it
            }
        } catch (IOException e) { throw new ApiError(1, "cannot draw the picture: " + e.getMessage()); }
        return Reply.notFound();
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The picture type from the first bytes; null when the bytes are no picture. */
    static String imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && new String(d, 0, 4).equals("RIFF") && new String(d, 8, 4).equals("WEBP")) return "image/webp";
        return d.length > 2 && d[0] == 'B' && d[1] == 'M' ? "image/bmp" : null;
    }

    // ---------------------------------------------------------------- text

    private static JSONObject parseObject(String json, String name) {
        JSONObject o;
        try {
            o = json == null ? null : JSON.parseObject(json, Feature.OrderedField);
        } catch (Exception e) { throw new ApiError(1, name + " is not JSON"); }
        if (o == null) throw new ApiError(1, name + " missing");
        return o;
    }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** A part holding HTML stays as it is; plain text is escaped, its line breaks kept. */
    static String toHtml(String part) { return HTML_TAG.matcher(part).find() ? part : esc(part).replace("\r\n", "\n").replace("\n", "<br>"); }

    /** The plain text of html; dropQuotes leaves quoted mail (blockquote) out. */
    static String toText(String html, boolean dropQuotes) {
        String t = html.replaceAll("(?is)<(style|script|head)\\b.*?</\\1\\s*>", "");
        t = dropQuotes ? t.replaceAll("(?is)<blockquote\\b.*</blockquote\\s*>", "") : t;
        t = t.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</(p|div|li|tr|h[1-6]|blockquote)\\s*>", "\n").replaceAll("(?s)<[^>]*>", "");
        Matcher num = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(t);
        StringBuffer sb = new StringBuffer();
        while (num.find()) {
            num.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(num.group(2), num.group(1).isEmpty() ? 10 : 16)))));
        }
        t = num.appendTail(sb).toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
        return t.replaceAll("[ \\t\\x0B\\f\\r]+\\n", "\n").replaceAll("\\n{3,}", "\n\n").trim();
    }
}
