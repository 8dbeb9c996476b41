package com.belrador.letterchat.ui.activities.me;

import java.io.Serializable;

/**
 * A chosen notification sound as stored in the settings: the ringtone's uri (empty means silent)
 * and the title shown for it.
 */
public class SoundItem implements Serializable {

    private String uri;
    private String title;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
