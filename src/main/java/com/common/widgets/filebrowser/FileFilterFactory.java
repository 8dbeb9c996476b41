package com.common.widgets.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters for the category search. Each filter lets folders through so the search can descend
 * into them, and keeps only files of its category.
 */
class FileFilterFactory {

    /**
     * Hidden entries (names starting with a dot) and unreadable ones are skipped, folders too, so
     * caches such as .thumbnails are not searched.
     */
    static FileFilter getFileFilter(final FileFilterType type) {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.getName().startsWith(".") || !file.canRead()) {
                    return false;
                }
                if (file.isDirectory()) {
                    return true;
                }
                // FileFilterType's constants carry the same names as FileType's categories.
                return FileBrowserUtils.getFileType(file).name().equals(type.name());
            }
        };
    }
}
