/*
 * Chooses an icon drawable for a file from its extension by exact, case-sensitive matching against
 * fixed groups. The extension must come without a leading dot and in lower case: "docx" gives the
 * doc icon and "jpeg" the jpg icon, while "PDF" or ".pdf" fall through to the generic file icon.
 */
package com.belrador.letterchat.ui.views.chatbar;

import android.text.TextUtils;

import com.belrador.letterchat.R;

public class FileTypeUtils {
    /**
     * Returns a drawable resource id; the groups are tested in order and the first match wins.
     */
    public static int getFileTypeIcon(String type) {
        // Null or empty input returns 0 instead of an icon, so callers must treat 0 as no
        // resource.
        if (TextUtils.isEmpty(type))
            return 0;
        if (type.equals("rar") || type.equals("zip"))
            return R.mipmap.ic_filetype_zip;
        if (type.equals("doc") || type.equals("docx") || type.equals("dotx") || type.equals("dotm") || type.equals("docm"))
            return R.mipmap.ic_filetype_doc;
        if (type.equals("xls") || type.equals("xlsx") || type.equals("xlsm") || type.equals("xltx") || type.equals("xltm") || type.equals("xlsb") || type.equals("xlam"))
            return R.mipmap.ic_filetype_xls;
        if (type.equals("ppt") || type.equals("pptx") || type.equals("pptm") || type.equals("ppsx") || type.equals("potx") || type.equals("potm") || type.equals("ppam"))
            return R.mipmap.ic_filetype_ppt;
        if (type.equals("txt"))
            return R.mipmap.ic_filetype_txt;
        if (type.equals("pdf"))
            return R.mipmap.ic_filetype_pdf;
        if (type.equals("fla") || type.equals("swf"))
            return R.mipmap.ic_filetype_fla;
        // Every extension in this list, including "dat" and "vcd", shares the same video icon.
        if (type.equals("avi") || type.equals("mpg") || type.equals("wmv") || type.equals("mp4") || type.equals("3gp") || type.equals("wwf") || type.equals("mkv") || type.equals("flv") ||
                type.equals("vob") || type.equals("rm") || type.equals("rmvb") || type.equals("dat") || type.equals("mov") || type.equals("asf") || type.equals("vcd") || type.equals("svcd"))
            return R.mipmap.ic_filetype_mpg;
        if (type.equals("wma") || type.equals("wav") || type.equals("mp3") || type.equals("amr") || type.equals("act") || type.equals("rec") || type.equals("msc") || type.equals("vy1") ||
                type.equals("vy2") || type.equals("vy3") || type.equals("vy4") || type.equals("sc4") || type.equals("dvf"))
            return R.mipmap.ic_filetype_wma;
        if (type.equals("bmp") || type.equals("pcx") || type.equals("tiff") || type.equals("gif") || type.equals("jpeg") || type.equals("tga") || type.equals("exif") || type.equals("fpx") ||
                type.equals("svg") || type.equals("psd") || type.equals("cdr") || type.equals("pcd") || type.equals("dxf") || type.equals("ufo") || type.equals("eps") || type.equals("ai") ||
                type.equals("png") || type.equals("hdri") || type.equals("raw") || type.equals("wmf") || type.equals("emf") || type.equals("jpg"))
            return R.mipmap.ic_filetype_jpg;
        // Any other non-empty extension gets the generic file icon.
        return R.mipmap.ic_filetype_file;
    }
}
