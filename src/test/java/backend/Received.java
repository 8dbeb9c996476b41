package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the backend stand-in was sent, read by the tests. */
public final class Received {
    private Received() {
    }

    /** PING_EVENT calls ("event") or PING_DEVICE calls ("device") so far. */
    public static long pings(MailBackend b, String kind) {
        synchronized (b.store) {
            long n = 0;
            for (java.util.Map.Entry<String, Long> e : b.store.pings.entrySet()) {
                n += e.getKey().startsWith(kind + ":") ? e.getValue() : 0;
            }
            return n;
        }
    }

    /** The analytics events that arrived in PING_EVENT. */
    public static List<JSONObject> events(MailBackend b) {
        synchronized (b.store) {
            return new ArrayList<>(b.store.events);
        }
    }
}
