/*
 * Serializable holder for a link preview's URL, source, title and thumbnail URL.
 */
package com.belrador.letterchat.data;

import java.io.Serializable;

public class CMLinkSummary implements Serializable {
    public String link_url;
    public String source;
    public String title;
    public String thumbnail_url;
}
