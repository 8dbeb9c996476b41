package com.baijiahulian.cropper.commonutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures for cropping at a size that fits the screen.
 */
public class ImageUtils {

	/**
	 * The file path behind a file or media-store Uri, or null when it has none (for example a
	 * picture served only as a stream by another app).
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return null;
	}

	/**
	 * Decodes the file scaled down by a power of two so that it is not much larger than width x
	 * height; a size of 0 leaves that side unconstrained. Null if the file cannot be decoded.
	 */
	public static Bitmap getThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Same as getThumbnail(String, int, int), reading the picture through the content resolver.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int width, int height) {
		ContentResolver resolver = context.getContentResolver();
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			IOUtils.closeQuietly(in);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			// The stream was used up by the bounds pass, so the picture is opened again.
			in = resolver.openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * The largest power of two that keeps each constrained side at least as large as asked, e.g.
	 * 4000 wide for 1080 gives 2 (2000 px), not 4 (1000 px).
	 */
	private static int getSampleSize(int outWidth, int outHeight, int width, int height) {
		int sampleSize = 1;
		while ((width <= 0 || outWidth / (sampleSize * 2) >= width)
				&& (height <= 0 || outHeight / (sampleSize * 2) >= height)
				&& (width > 0 || height > 0)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
