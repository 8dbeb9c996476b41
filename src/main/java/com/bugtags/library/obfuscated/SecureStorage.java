/*
 * Stores string values as one file per key in a per-user folder on external storage. Non-empty
 * values pass through NativeKeystore before writing and after reading. create fails with
 * IOException unless external storage is both readable and writable. A later failure while
 * building the folder leaves it unset, and then put does nothing and get returns null.
 */
package com.bugtags.library.obfuscated;

import android.os.Environment;
import android.text.TextUtils;

import io.bugtags.platform.nat.NativeKeystore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class SecureStorage {

    /**
     * Null when folder setup failed; checkWritable turns that into an IOException, which put and
     * get catch.
     */
    private File dir;

    /**
     * Creates and uses a folder on external storage as secure storage.
     *
     * @param appName  The package name, used as part of the folder path
     * @param userHash The user id used to distinguish directories among users
     * @return SecureStorage if succeeds, otherwise throws an exception.
     * @throws IOException if external storage is not writable and readable
     */
    public static SecureStorage create(String appName, int userHash) throws IOException {
        return new SecureStorage(appName, userHash);
    }

    private SecureStorage(String appName, int userHash) throws IOException {
        if (!ExternalStorage.isWritable() || !ExternalStorage.isReadable()) {
            Log2.e("Bugtags, external storage is requred to be writable and readable.");
            throw new IOException("Bugtags, external storage is required to be writable and readable.");
        }

        try {
            String root = Environment.getExternalStorageDirectory().toString();
            // The path is <external root>/<appName>/<fixed folder>/<userHash>, so userHash 1 ends
            // in "/1"; mkdirs also creates any missing parent folders.
            this.dir = new File(String.format(Locale.getDefault(), "%s/%s/__bugtags__/%d", root, appName, userHash));
            this.dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            this.dir = null;
        }
    }

    public void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            checkWritable();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Null is stored as empty text, and empty text skips NativeKeystore.W, so both cases leave
        // an empty file.
        if (value == null) {
            value = "";
        }

        String filePath = buildFilePath(key);
        if (!TextUtils.isEmpty(value)) {
            value = NativeKeystore.W(value);
        }
        try {
            // Write failures are logged and dropped; the caller gets no signal.
            KeyValueStore.writeFile(value, filePath);
        } catch (Exception e) {
            Log2.e("Bugtags, failed to write secure storage value.");
            e.printStackTrace();
        }
    }

    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            checkWritable();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String filePath = buildFilePath(key);

        String rawValue = null;
        try {
            // A missing or unreadable file is ignored and, like an empty file, makes get return
            // null.
            rawValue = KeyValueStore.readFile(filePath);
        } catch (Exception e) {
        }
        String value = null;
        if (!TextUtils.isEmpty(rawValue)) {
            // Surrounding whitespace is trimmed before the text is passed to NativeKeystore.X.
            value = NativeKeystore.X(rawValue.trim());
        }
        return value;
    }

    private void checkWritable() throws IOException {
        if (this.dir == null) {
            Log2.e("Bugtags, secure storage should not be null.");
            throw new IOException("Bugtags, secure storage should not be null.");
        }
    }

    private String buildFilePath(String key) {
        // The key goes through StringUtils.encode and is then used as the file name inside dir.
        key = StringUtils.encode(key);
        String filePath = String.format(Locale.getDefault(), "%s/%s", this.dir, key);
        return filePath;
    }
}
