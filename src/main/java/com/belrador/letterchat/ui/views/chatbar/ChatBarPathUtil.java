package com.belrador.letterchat.ui.views.chatbar;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-account folders for the files the app keeps: voice clips, pictures, other attachments,
 * history, video and camera shots. They sit in the app's external files folder when storage is
 * mounted, else in its internal files folder, under one folder per account, and are created when
 * asked for.
 */
public class ChatBarPathUtil {

    private static final Map<String, ChatBarPathUtil> sInstances = new HashMap<>();

    private final File mAccountRoot;

    private ChatBarPathUtil(File accountRoot) {
        mAccountRoot = accountRoot;
    }

    /**
     * One instance per account; a null or empty account uses the storage root itself.
     */
    public static synchronized ChatBarPathUtil getInstance(Context context, String account) {
        String key = account == null ? "" : account;
        ChatBarPathUtil instance = sInstances.get(key);
        if (instance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            File root = null;
            if (ChatBarCommonUtils.isSdcardExist()) {
                root = appContext.getExternalFilesDir(null);
            }
            if (root == null) {
                root = appContext.getFilesDir();
            }
            // The account name is one folder level: a separator in it cannot reach elsewhere.
            String folderName = key.replace(File.separatorChar, '_');
            if (".".equals(folderName) || "..".equals(folderName)) {
                folderName = folderName.replace('.', '_');
            }
            File accountRoot = TextUtils.isEmpty(key) ? root : new File(root, folderName);
            instance = new ChatBarPathUtil(accountRoot);
            sInstances.put(key, instance);
        }
        return instance;
    }

    public File getVoicePath() {
        return folder("voice");
    }

    public File getImagePath() {
        return folder("image");
    }

    public File getFilePath() {
        return folder("file");
    }

    public File getHistoryPath() {
        return folder("history");
    }

    public File getVideoPath() {
        return folder("video");
    }

    public File getCameraPath() {
        return folder("camera");
    }

    private File folder(String name) {
        File folder = new File(mAccountRoot, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
}
