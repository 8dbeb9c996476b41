/*
 * Base for requests whose response bytes are decoded to text, optionally passed to a z.a writer,
 * and then turned into a typed result by the subclass's r. getHeaders returns bT itself, so
 * setHeader changes land in that same map, and a null value removes the key. The writer set by
 * a(z.a) receives getCacheKey() and the decoded text before r runs.
 */
package com.bugtags.library.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class z<T> extends an<T> {

    protected ap.b<T> bS;
    HashMap<String, String> bT = new HashMap<>();
    private z.a bU;

    public z(int method, String url, ap.b<T> responseListener, ap.a errorListener) {
        super(method, url, errorListener);
        this.bS = responseListener;
    }

    public void a(z.a cacheWriter) {
        this.bU = cacheWriter;
    }

    public void setHeader(String key, String value){
        if(value == null){
            bT.remove(key);
        }else{
            bT.put(key, value);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return bT;
    }

    @Override
    protected ap<T> a(am response) {
        ap<T> parsed;
        try {
            String jsonString =
                    new String(response.dc, aj.a(response.cu, "utf-8"));

            if(bU != null){
                bU.c(getCacheKey(), jsonString);
            }
            parsed = r(jsonString);
        } catch (UnsupportedEncodingException e) {
            parsed = ap.f(new ak("parse", e));
        }
        return parsed;
    }

    abstract protected ap<T> r(String body);

    @Override
    protected void onFinish() {
        super.onFinish();
        // The listener is dropped once the request finishes, and c dereferences bS, so delivery
        // has to happen before onFinish.
        bS = null;
    }

    @Override
    protected void c(T response) {
        bS.d(response);
    }

    interface a {
        void c(String key, String value);
    }
}
