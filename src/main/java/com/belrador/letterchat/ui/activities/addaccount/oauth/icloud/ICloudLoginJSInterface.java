/*
 * Builds the script that the web view injects. A script asset is read once at construction, and
 * each call substitutes two marker strings with JS-escaped credentials.
 */
package com.belrador.letterchat.ui.activities.addaccount.oauth.icloud;

import android.util.Log;
import android.webkit.WebView;

import com.belrador.letterchat.ui.activities.addaccount.oauth.JSUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ICloudLoginJSInterface {
    private static final String TAG = "ICloudLoginJSInterface";
    private WebView webView;
    /**
     * Holds the whole asset as one string, with every line trimmed and joined with no separator.
     * It is empty if the asset could not be opened.
     */
    String workJS;


    public ICloudLoginJSInterface(WebView webView) {
        this.webView = webView;
        // Loading the asset here means each prepareJS call only does string replacement.
        workJS = loadJSResource("work_icloud.js");
    }

    public String prepareJS(String mail, String passwd) {
        String mailb64 = JSUtil.escapeForJS(mail);
        String passwdb64 = JSUtil.escapeForJS(passwd);
        // String.replace is literal, not a regex, and replaces every occurrence of each marker.
        return workJS.replace("<username-to-be-replaced>", mailb64).replace("<passwd-to-be-replaced>", passwdb64);
    }

    private String loadJSResource(String name) {
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(webView.getContext().getAssets().open(name)));
            String str;
            while ((str = reader.readLine()) != null) {
                // Because line breaks are dropped, the asset must not depend on them: a // comment
                // or a statement without a semicolon would merge with the next line.
                buf.append(str.trim());
            }
        } catch (IOException e) {
            // After a read error, the method returns whatever was read before it, possibly an
            // empty string.
            Log.w(TAG, "got exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "got exception", e);
                }
            }
        }
        return buf.toString();
    }
}
