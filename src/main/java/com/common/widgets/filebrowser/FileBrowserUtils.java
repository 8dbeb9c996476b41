/*
 * Sorts a file into a browser category. Folders are decided first. Otherwise the lower-cased text
 * after the last dot is looked up in the fixed lists in a set order. FileFilterFactory compares
 * these category names with its own.
 */
package com.common.widgets.filebrowser;

import java.io.File;
import java.util.Locale;

/**
 * Tells the category of a file from its extension.
 */
class FileBrowserUtils {

    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] APPLICATION = {"apk"};
    private static final String[] AUDIO = {"mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma", "mid", "midi"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "webm", "m4v"};
    private static final String[] DOC = {"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf", "wps", "csv"};

    /**
     * Folders are floder; files with an unknown or no extension are other.
     */
    static FileType getFileType(File file) {
        // Checked before the name, so a folder named "x.png" is still a folder.
        if (file.isDirectory()) {
            return FileType.floder;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot or ending in a dot, e.g. "notes" or "a.", has no extension.
        if (dot < 0 || dot == name.length() - 1) {
            return FileType.other;
        }
        // Locale.US keeps lower-casing independent of the device language, so "PHOTO.JPG" matches
        // "jpg".
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        if (contains(IMAGE, extension)) {
            return FileType.image;
        } else if (contains(APPLICATION, extension)) {
            return FileType.application;
        } else if (contains(AUDIO, extension)) {
            return FileType.audio;
        } else if (contains(VIDEO, extension)) {
            return FileType.video;
        } else if (contains(DOC, extension)) {
            return FileType.doc;
        }
        return FileType.other;
    }

    private static boolean contains(String[] extensions, String extension) {
        // Exact, case-sensitive match, which is why the caller lower-cases first.
        for (String e : extensions) {
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
