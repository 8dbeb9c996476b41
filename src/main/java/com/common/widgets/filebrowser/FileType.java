/*
 * Lists seven file categories, from floder to a catch-all other.
 */
package com.common.widgets.filebrowser;

public enum FileType {
    floder,
    image,
    application,
    audio,
    video,
    doc,
    other
}
