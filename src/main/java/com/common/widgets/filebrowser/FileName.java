/*
 * Holds a file with a display name and a duplicate index, and builds a name that carries the index
 * before the extension when the index is non-zero.
 */
package com.common.widgets.filebrowser;

import java.io.File;

public class FileName {
    private static final String POINT = ".";

    private String name = null;
    private int index = 0;
    private File file = null;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Index 0 gives the name unchanged; otherwise name must be non-null. With index 2: report
     * gives report(2), a.b.txt splits at the last dot and gives a.b(2).txt, and .bashrc, whose
     * only dot is first, gives the current milliseconds, an underscore and .bashrc.
     */
    public String getName() {
        String tempName = null;
        if (index == 0) {
            tempName = name;
        } else {
            if (name.indexOf(POINT) == -1) {
                tempName = name + "(" + index + ")";
            } else {
                if (name.lastIndexOf(POINT) != 0) {
                    String head = name.substring(0, name.lastIndexOf(POINT));
                    String tail = name.substring(name.lastIndexOf(POINT));
                    tempName = head + "(" + index + ")" + tail;
                } else {
                    tempName = System.currentTimeMillis() + "_" + name;
                }
            }
        }
        return tempName;
    }
}
