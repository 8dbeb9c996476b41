package com.belrador.letterchat.ui.activities.addaccount.oauth.yahoo;

import android.util.Log;
import android.webkit.WebView;

import com.belrador.letterchat.ui.activities.addaccount.oauth.JSUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the login script from assets once, then fills in the credentials on each prepareJS call.
 */
public class YahooLoginJSInterface {
    private static final String TAG = "YahooLoginJSInterface";
    private WebView webView;
    String workJS;

    public YahooLoginJSInterface(WebView webView) {
        this.webView = webView;
        this.workJS = loadJSResource("work_yahoo.js");
    }

    /**
     * Credentials go through JSUtil.escapeForJS before substitution. If the asset failed to load,
     * workJS is empty and so is the returned script.
     */
    public String prepareJS(String user, String pass) {
        return workJS.replace("<username-to-be-replaced>", JSUtil.escapeForJS(user))
                .replace("<passwd-to-be-replaced>", JSUtil.escapeForJS(pass));
    }

    private String loadJSResource(String path) {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(webView.getContext().getAssets()
                    .open(path)));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are trimmed and joined with no newline, so the script must not depend on
                // line breaks; a line comment would swallow the rest.
                builder.append(line.trim());
            }
        } catch (IOException e) {
            Log.w(TAG, "got exception", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "got exception", e);
                }
            }
        }
        // On a read error this returns whatever was read so far, never null.
        return builder.toString();
    }

}
