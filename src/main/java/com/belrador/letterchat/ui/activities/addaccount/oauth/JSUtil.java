package com.belrador.letterchat.ui.activities.addaccount.oauth;

/**
 * Helpers for putting user input into injected login scripts.
 */
public class JSUtil {

    /**
     * Escapes text for use inside a quoted JavaScript string literal ('...' or "..."), so what
     * the user typed stays data and cannot end the string or the script. null gives "".
     */
    public static String escapeForJS(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                case '<':
                    // keeps "</script>" out of the page
                    builder.append("\\x3c");
                    break;
                case '>':
                    builder.append("\\x3e");
                    break;
                default:
                    if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }
}
