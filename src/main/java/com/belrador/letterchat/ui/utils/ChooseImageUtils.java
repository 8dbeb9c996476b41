/*
 * Starts the camera or the image gallery for a result. Each launch is tagged with its own request
 * code so the calling Activity's onActivityResult can tell which one returned. A failure to launch
 * is reported to the user with a toast instead of being thrown, and in that case no result
 * arrives.
 */
package com.belrador.letterchat.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.views.chatbar.ChatBarCommonUtils;

import java.io.File;

/**
 * @文件名: ChooseImageUtils
 * @包名: com.belrador.letterchat.ui.utils
 * @描述: 选择图片的工具类
 */

public class ChooseImageUtils {
    /**
     * 拍照获取图片
     */
    public static final int    REQUEST_CODE_CAMERA = 2;
    /**
     * 选择图片库图片
     */
    public static final int    REQUEST_CODE_LOCAL  = 3;

    /**
     * @方法名: selectPicFromCamera
     * @描述: 拍照获取图片
     */
    public static void selectPicFromCamera(Activity activity,File file) {
        // 先判断是否挂载则再使用
        if (!ChatBarCommonUtils.isSdcardExist()) {
            // No intent is started here, so the caller receives no onActivityResult callback for
            // this attempt.
            Toast.makeText(activity, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return ;
        }
        // 选择照相机拍照
        try {
            // EXTRA_OUTPUT tells the camera app to write the full-size picture to this file. The
            // caller should therefore read the file it passed in, not the data of the returned
            // Intent.
            Uri imageUri = Uri.fromFile(file);
            activity.startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri), REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            // Covers a launch failure such as no installed app handling ACTION_IMAGE_CAPTURE.
            ToastUtils.showShortToast(activity,activity.getResources().getString(R.string.views_Can_not_find_the_Camera));
        }
    }

    /**
     * @方法名: selectPicFromLocal
     * @描述: 相册获取图片
     */
    public static void selectPicFromLocal(Activity activity) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            activity.startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } catch (Exception e) {
            ToastUtils.showShortToast(activity,activity.getResources().getString(R.string.views_Unknown_Error));
        }
    }
}
