/*
 * Classifies attachments for display: one method turns a CMAttachment into a localized type label,
 * and the other tests whether a MIME type is an image.
 */
package com.belrador.letterchat.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMAttachment;

/**
 * @文件名: AttachmentUtil
 * @包名: com.belrador.letterchat.ui.utils
 * @描述: 附件工具类
 */

public class AttachmentUtil {
    /**
     * @方法名: attachmentType
     * @描述: 根据mime_type获取附件类型的名称
     * @param: [context, attachment]
     */
    public static String attachmentType(Context context, CMAttachment attachment){
        // Returned as an empty string when the attachment has no duration and no content type.
        String type ="";
        // A positive duration wins over the content type, so a recorded clip is labelled as voice
        // whatever its MIME type.
        if (attachment.duration>0) {
            type = context.getString(R.string.file_type_voice);
            return type;
        }
        if (TextUtils.isEmpty(attachment.contentType)) {
            return type;
        }
        if (attachment.contentType.startsWith("image/")) {
            type = context.getString(R.string.file_type_image);
        } else if (attachment.contentType.startsWith("video/")) {
            type = context.getString(R.string.file_type_video);
        } else if (attachment.contentType.equals("link")) {
            type = context.getString(R.string.file_type_link);
        } else {
            type = context.getString(R.string.file_type_other);
        }
        return type;
    }

    /**
     * Null or empty input gives false. "image/png" gives true and "video/mp4" gives false.
     */
    public static boolean isPhotos(String mime_type){
        if(!TextUtils.isEmpty(mime_type) && mime_type.startsWith("image/")){
            return true;
        }else{
            return false;
        }
    }
}
