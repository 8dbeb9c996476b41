// Stands in for the app's mail backend: accounts, devices, profiles, contacts, settings, VIP, ads, traffic.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.*;

import backend.MailBackend.ApiError;
import backend.MailBackend.Reply;
import backend.MailBackend.Req;
import backend.Store.Account;
import backend.Store.Contact;

import static backend.Store.obj;

/**
 * Sign-in rules. A password account (token = the app's CMIMAPToken JSON) is made by the first REGISTER of its
 * address, with that password; a later REGISTER with another password gets 13. An auth-code provider (gmail,
 * windows, a yahoo code) sends "code-" + address, the code the sign-in stand-in makes; a code made for another
 * address (or no code of that form) gets 13. An account keeps one token until UNREGISTER ends it; the ended
 * token then gets 20 with client_errors, and the next REGISTER hands out a new one.
 */
class Accounts {
    static final long MAX_MSG_KB = 25 * 1024;
    private static final String[] NOTIFICATION_KEYS = {"enable_sns", "important_only", "preview_only", "do_not_disturb",
            "do_not_disturb_from_hour", "do_not_disturb_from_min", "do_not_disturb_to_hour", "do_not_disturb_to_min",
            "do_not_disturb_silent", "do_not_disturb_ignore"};

    private final MailBackend b;
    private final Store s;

    Accounts(MailBackend b) {
        this.b = b;
        this.s = b.store;
    }

    Reply register(Req r) {
        String email = r.get("email_address", "").trim().toLowerCase();
        String provider = r.get("provider", "other");
        String token = r.get("token", "").trim();
        if (token.isEmpty()) throw new ApiError(13, "no password or auth code");
        Account a;
        if (token.startsWith("{")) {
            JSONObject cred;
            try {
                cred = JSON.parseObject(token);
            } catch (Exception e) { throw new ApiError(13, "unreadable credentials"); }
            checkAddress(email);
            String password = cred.getString("password");
            if (password == null || password.isEmpty()) throw new ApiError(13, "password required");
            a = s.accounts.get(email);
            if (a == null) a = s.createAccount(email, provider, password);
            else if (!password.equals(a.password)) throw new ApiError(13, "bad password for " + email);
        } else {
            if (!token.startsWith("code-")) throw new ApiError(13, "invalid auth code");
            String codeFor = token.substring(5).trim().toLowerCase();
            if (!email.isEmpty() && !email.equals(codeFor)) throw new ApiError(13, "the auth code was made for another address");
            checkAddress(codeFor);
            a = s.accounts.get(codeFor);
            if (a == null) a = s.createAccount(codeFor, provider, null);
        }
        a.timezone = r.get("timezone", a.timezone);
        r.account = a;
        Reply out = Reply.ok(obj("email", a.email, "token", s.issueToken(a)));
        out.meta = obj("profile", profile(r, a), "config", obj("max_msg_size_in_kb", MAX_MSG_KB, "max_msg_size_in_kb_desc", MAX_MSG_KB / 1024 + " MB"));
        return out;
    }

    private static void checkAddress(String email) {
        int at = email.indexOf('@');
        if (at <= 0 || at == email.length() - 1 || email.indexOf('@', at + 1) >= 0) throw new ApiError(1, "not an email address: " + email);
    }

    Reply unregister(Req r) {
        if (!s.revoked.containsKey(r.get("token", ""))) s.revoke(b.auth(r, r.get("token")));
        return Reply.ok("");
    }

    /** A device is known by its device_id, or by the push token it first came with. */
    Reply registerDevice(Req r) {
        Account a = b.auth(r, r.get("token"));
        String id = r.get("device_id"), sns = r.get("sns_token");
        Store.Device d = id != null ? s.devices.get(id) : null;
        for (Store.Device x : s.devices.values()) d = d == null && sns != null && sns.equals(x.snsToken) ? x : d;
        if (d == null) {
            if (sns == null && id == null) throw new ApiError(1, "sns_token or device_id required");
            d = new Store.Device();
            d.id = id != null ? id : "dev-" + s.newId();
            s.devices.put(d.id, d);
        }
        if (sns != null) {
            d.snsToken = sns;
            d.snsProvider = r.get("sns_provider");
            d.detail = r.get("device_detail");
        }
        d.enableSns = "1".equals(r.get("enable_sns"));
        d.accounts.add(a.email);
        return Reply.ok(obj("device_id", d.id));
    }

    static String providerOf(String domain) {
        String d = domain.toLowerCase();
        if (d.equals("gmail.com") || d.equals("googlemail.com")) return "gmail";
        if (d.startsWith("outlook.") || d.startsWith("hotmail.") || d.startsWith("live.") || d.equals("msn.com")) return "windows";
        if (d.startsWith("yahoo.") || d.equals("ymail.com")) return "yahoo";
        if (d.equals("icloud.com") || d.equals("me.com") || d.equals("mac.com")) return "icloud";
        return "other";
    }

    Reply provider(Req r) {
        String email = r.get("email_address", "").trim();
        checkAddress(email);
        String provider = providerOf(email.substring(email.indexOf('@') + 1));
        return Reply.ok(obj("provider", provider, "auth_type", provider.equals("gmail") || provider.equals("windows") ? "oauth" : "password"));
    }

    /** Known domains (settings) and the domains of the accounts held, starting with the query, of the provider asked. */
    Reply typeahead(Req r) {
        String query = r.get("query", "").trim().toLowerCase();
        String provider = r.get("provider", "other").replace("outlook", "windows");
        TreeSet<String> domains = new TreeSet<>();
        for (String d : b.settings.getProperty("domains", "").split(",")) if (!d.trim().isEmpty()) domains.add(d.trim().toLowerCase());
        for (String email : s.accounts.keySet()) domains.add(email.substring(email.indexOf('@') + 1));
        JSONArray list = new JSONArray();
        for (String d : domains) {
            boolean fits = provider.equals("other") || provider.equals("exchange") || providerOf(d).equals(provider);
            if (d.startsWith(query) && fits && list.size() < 10) list.add(d);
        }
        return Reply.ok(obj("query", r.get("query", ""), "domains", list));
    }

    /** GET_FOLDERS, or GET_CATEGORIES; Syncing: folders that always sync and those USERFOLDERS_UPDATE chose. */
    Reply folders(Req r, boolean categories) {
        Account a = b.auth(r, r.get("token"));
        JSONArray list = new JSONArray();
        for (Store.Folder f : (categories ? a.categories : a.folders).values()) {
            list.add(folderJson(f, categories || f.hasToSync || a.userFolders.contains(f.internalName)));
        }
        return Reply.ok(list);
    }

    static JSONObject folderJson(Store.Folder f, boolean syncing) {
        return obj("UIName", f.uiName, "Id", f.id, "InternalName", f.internalName, "Syncing", syncing, "HasToSync", f.hasToSync);
    }

    Reply userFolders(Req r) {
        Account a = b.auth(r, r.get("token"));
        List<String> wanted = new ArrayList<>();
        for (Object o : JSON.parseArray(r.get("user_folders", "[]"))) {
            if (!a.folders.containsKey(String.valueOf(o))) throw new ApiError(1, "no folder " + o);
            wanted.add(String.valueOf(o));
        }
        // a folder that starts to sync brings its threads in as new
        for (String name : wanted) {
            if (a.userFolders.contains(name)) continue;
            for (Store.MailThread t : a.threads.values()) {
                for (String id : t.msgIds) {
                    if (a.messages.containsKey(id) && a.messages.get(id).labels.contains(name)) s.touch(a, t, a.messages.get(id));
                }
            }
        }
        a.userFolders = wanted;
        return Reply.ok("");
    }

    JSONObject profile(Req r, Account a) {
        return obj("sender_first_name", a.firstName, "sender_last_name", a.lastName, "description", a.description,
                "signature", a.signature, "s3_url", a.picBlob == null ? "" : r.baseUrl() + "/files/pic/" + a.picBlob);
    }

    Reply putProfile(Req r) {
        Account a = b.auth(r, r.get("token"));
        a.firstName = r.p.containsKey("first_name") ? r.get("first_name") : a.firstName;
        a.lastName = r.p.containsKey("last_name") ? r.get("last_name") : a.lastName;
        a.description = r.p.containsKey("description") ? r.get("description") : a.description;
        a.signature = r.p.containsKey("signature") ? r.get("signature") : a.signature;
        return Reply.ok("");
    }

    Reply putPhoto(Req r) {
        Account a = b.auth(r, r.get("token"));
        MailBackend.Part pic = r.files.get("pic");
        if (pic == null || pic.data.length == 0) throw new ApiError(1, "no picture sent");
        if (Mail.imageType(pic.data) == null) throw new ApiError(1, "the picture is not an image");
        a.picBlob = b.putBlob(pic.data);
        return Reply.ok(obj("s3_url", r.baseUrl() + "/files/pic/" + a.picBlob));
    }

    /** GET /avatar?email= : the picture of an account held here. */
    Reply avatar(Req r) {
        Account a = s.accounts.get(r.get("email", "").trim().toLowerCase());
        byte[] pic = a == null || a.picBlob == null ? null : b.blobs.get(a.picBlob);
        return pic == null ? Reply.notFound() : Reply.raw(pic, Mail.imageType(pic));
    }

    Reply timezone(Req r) {
        Account a = b.auth(r, r.get("token"));
        a.timezone = r.get("timezone", a.timezone);
        return Reply.ok("");
    }

    /** Saved and recent contacts changed after "timestamp" (ms), and the time to ask from next. */
    Reply contacts(Req r) {
        Account a = b.auth(r, r.get("token"));
        long since;
        try {
            since = Long.parseLong(r.get("timestamp", "0").trim());
        } catch (NumberFormatException e) { since = 0; }
        JSONArray saved = new JSONArray(), recent = new JSONArray();
        List<Contact> list = new ArrayList<>(a.contacts.values());
        Collections.sort(list, (x, y) -> Long.compare(y.lastContactTs, x.lastContactTs));
        for (Contact c : list) if (c.updateTs > since) (c.saved ? saved : recent).add(contactJson(a, c));
        return Reply.ok(obj("current_timestamp", System.currentTimeMillis(), "contacts", saved, "recent_contacts", recent));
    }

    private JSONObject contactJson(Account owner, Contact c) {
        Account user = s.accounts.get(c.email);
        return obj("email", c.email, "first_name", c.firstName, "last_name", c.lastName,
                "is_user", user != null, "update_ts", c.updateTs, "create_ts", c.createTs, "is_available", c.available,
                "checksum", Store.md5(c.firstName + "|" + c.lastName + "|" + c.phones + "|" + c.star + "|" + c.available),
                "pic_key", user != null && user.picBlob != null ? user.picBlob : "", "last_contact_ts", c.lastContactTs,
                "is_star", c.star, "phones", c.phones, "owner", owner.email);
    }

    /** payloads = {token: [contact, ...]}, one list per account. */
    Reply putContacts(Req r) {
        b.auth(r, r.get("token"));
        long now = System.currentTimeMillis();
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Object> e : JSON.parseObject(r.get("payloads", "{}")).entrySet()) {
            Account a = b.account(e.getKey());
            for (Object o : (JSONArray) e.getValue()) {
                JSONObject in = (JSONObject) o;
                String email = in.getString("email") == null ? "" : in.getString("email").trim().toLowerCase();
                if (email.indexOf('@') <= 0) throw new ApiError(1, "contact without an email address");
                Contact c = a.contacts.get(email);
                if (c == null) {
                    a.contacts.put(email, c = new Contact());
                    c.email = email;
                    c.createTs = now;
                }
                c.saved = true;
                c.firstName = in.getString("first_name") != null ? in.getString("first_name") : c.firstName;
                c.lastName = in.getString("last_name") != null ? in.getString("last_name") : c.lastName;
                c.phones = in.getString("phones") != null ? in.getString("phones") : c.phones;
                c.star = in.containsKey("is_star") ? in.getBooleanValue("is_star") : c.star;
                c.available = !in.containsKey("is_available") || in.getBooleanValue("is_available");
                c.updateTs = now;
                out.add(contactJson(a, c));
            }
        }
        return Reply.ok(obj("contacts", out));
    }

    Reply setNotification(Req r) {
        Account a = b.auth(r, r.get("token"));
        for (String k : NOTIFICATION_KEYS) if (r.get(k) != null) a.notification.put(k, r.get(k));
        return Reply.ok("");
    }

    /** Bytes served to the accounts, and the raw size of the mails among them; all time and the last 7 days. */
    Reply traffic(Req r) {
        long today = Store.day(System.currentTimeMillis());
        long[] all = new long[2], week = new long[2];
        for (Account a : b.accountsOf(r, "tokens")) {
            for (Map.Entry<String, long[]> e : a.traffic.entrySet()) {
                for (int i = 0; i < 2; i++) {
                    all[i] += e.getValue()[i];
                    week[i] += today - Long.parseLong(e.getKey()) < 7 ? e.getValue()[i] : 0;
                }
            }
        }
        return Reply.ok(obj("all", obj("data_used_by_our_app", all[0], "data_used_if_get_raw_emails", all[1]),
                "last_7_days", obj("data_used_by_our_app", week[0], "data_used_if_get_raw_emails", week[1])));
    }

    /**
     * Keeps a Play purchase (JSON) for the account its developerPayload names. The stand-in cannot ask Play whether
     * a purchase is real, so it keeps a completed, unexpired one as sent; the expiry is expiryTimeMillis when
     * given, else a month after purchaseTime.
     */
    Reply subscribe(Req r) {
        JSONObject p;
        try {
            p = JSON.parseObject(r.get("purchase", ""));
        } catch (Exception e) { p = null; }
        if (p == null) throw new ApiError(1, "purchase missing or not JSON");
        String email = String.valueOf(p.getString("developerPayload")).trim().toLowerCase();
        if (!s.accounts.containsKey(email)) throw new ApiError(1, "the purchase names no account held here");
        if (p.getIntValue("purchaseState") != 0 || p.getString("purchaseToken") == null || p.getString("productId") == null
                || !p.containsKey("purchaseTime")) {
            throw new ApiError(1, "not a completed purchase");
        }
        Store.Subscription sub = new Store.Subscription();
        sub.email = email;
        sub.productId = p.getString("productId");
        sub.orderId = p.getString("orderId");
        sub.purchaseToken = p.getString("purchaseToken");
        sub.purchase = r.get("purchase");
        sub.purchaseTime = p.getLongValue("purchaseTime");
        sub.expiry = p.containsKey("expiryTimeMillis") ? p.getLongValue("expiryTimeMillis") : sub.purchaseTime + 30L * 86400000L;
        sub.autoRenewing = p.getBooleanValue("autoRenewing");
        if (sub.expiry <= System.currentTimeMillis()) throw new ApiError(1, "the subscription has expired");
        s.subscriptions.put(email, sub);
        return Reply.ok("");
    }

    /** VIP info for the first of "emails" with a stored, unexpired subscription; empty data otherwise. */
    Reply checkVip(Req r) {
        if (r.get("token") != null) b.auth(r, r.get("token"));
        for (Object o : JSON.parseArray(r.get("emails", "[]"))) {
            Store.Subscription sub = s.subscriptions.get(String.valueOf(o).trim().toLowerCase());
            if (sub != null && sub.expiry > System.currentTimeMillis()) {
                return Reply.ok(obj("auto_renewing", sub.autoRenewing, "email_address", sub.email, "expiry_time_millis", sub.expiry));
            }
        }
        return Reply.ok("");
    }

    /** The ad units of the settings file (keys ads.<position_id>), in position order. */
    Reply adUnits(Req r) {
        if (r.get("device_id", "").isEmpty()) throw new ApiError(1, "device_id missing");
        JSONArray ads = new JSONArray();
        for (String key : new TreeSet<>(b.settings.stringPropertyNames())) {
            if (key.startsWith("ads.AD_")) {
                JSONObject unit = obj("position_id", key.substring(4));
                unit.putAll(JSON.parseObject(b.settings.getProperty(key)));
                ads.add(unit);
            }
        }
        return Reply.ok(obj("good_until", Long.parseLong(b.settings.getProperty("ads.good_until", "3600")), "ads", ads));
    }

    /** Events and heartbeats are counted per device and otherwise ignored. */
    Reply ping(Req r, String kind) {
        String key = kind + ":" + r.get("device_id", r.get("guid", "?"));
        s.pings.put(key, s.pings.containsKey(key) ? s.pings.get(key) + 1 : 1);
        if (r.get("event") != null) for (Object e : JSON.parseArray(r.get("event"))) s.events.add((JSONObject) e);
        return Reply.ok("");
    }
}
