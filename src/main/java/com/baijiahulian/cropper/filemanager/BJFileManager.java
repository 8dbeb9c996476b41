package com.baijiahulian.cropper.filemanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Places the cropper's files: cropped results under the app's storage and camera shots in the
 * app's pictures folder.
 */
public class BJFileManager {

	private static BJFileManager sInstance;

	private Context mContext;

	private BJFileManager(Context context) {
		mContext = context;
	}

	public static synchronized BJFileManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BJFileManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A file under the storage root, e.g. "image/123.jpg"; its folders are created. The file
	 * itself is not. External storage is used while it is mounted, the app's private files
	 * otherwise.
	 */
	public File getFile(String relativePath) throws IOException {
		File file = new File(getRootDir(), relativePath);
		makeDirs(file.getParentFile());
		return file;
	}

	/**
	 * The folder a camera app writes its photo into. It must be on external storage, since
	 * another app writes there.
	 */
	public File getOutputMediaFile() throws IOException {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		}
		if (dir == null) {
			throw new IOException("external storage is not available");
		}
		makeDirs(dir);
		return dir;
	}

	private File getRootDir() {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = mContext.getExternalFilesDir(null);
		}
		if (root == null) {
			root = mContext.getFilesDir();
		}
		return root;
	}

	private static void makeDirs(File dir) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
	}
}
