package com.baijiahulian.cropper.commonutils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for the cropper.
 */
public class IOUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies everything left in the input into the output and flushes it. Neither stream is
	 * closed.
	 */
	public static void writeToStream(OutputStream out, InputStream in) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/**
	 * Closes the resource if it is not null and ignores any error from close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
