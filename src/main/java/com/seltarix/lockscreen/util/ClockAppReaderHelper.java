/*
 * Keeps a list of package names read from an encrypted config file, keeping only entries with
 * category 100 and flag 4. The singleton owns a background HandlerThread, and loadConfig posts a
 * task to it. That task opens the file, decrypts the stream, parses the JSON and rebuilds the list
 * under the instance lock. getClockList starts a reload and at once returns a copy of the list as
 * it stands, so a reload's result only appears on a later call.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.seltarix.lockscreen.sdk.LockScreenSDK;
import com.seltarix.lockscreen.security.LockScreenKManager;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.opti.sysclear.model.Item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClockAppReaderHelper {

	private static final String TAG = "ClockAppReaderHelper";

	private static final boolean DEBUG = false;

	private static final int COLOK_FLAG = 4;
	private static final int COLOK_CATEGORY = 100;

	private Handler mIoHandler;
	private Context mContext;
	private List<String> mClockLists;

	private static ClockAppReaderHelper instance;

	private ClockAppReaderHelper(Context context) {
		this.mContext = context;
		// A CopyOnWriteArrayList lets callers copy the list on their own thread while the worker
		// thread clears and refills it.
		mClockLists = new CopyOnWriteArrayList<String>();
		// The thread is started here and never quit, so it lives as long as the singleton.
		HandlerThread thread = new HandlerThread("clockthread");
		thread.start();
		mIoHandler = new Handler(thread.getLooper());

	}

	/**
	 * Synchronized so that concurrent first calls create a single instance. The SDK context must
	 * already be set before the first call.
	 */
	public synchronized static ClockAppReaderHelper getInstance() {
		if (instance == null) {
			instance = new ClockAppReaderHelper(LockScreenSDK.getInstance().getContext());
		}
		return instance;
	}

	public List<String> getClockList() {
		loadConfig();
		return new ArrayList<String>(mClockLists);
	}

	private long clockV5Time = 0;

	public void loadConfig() {
		mIoHandler.post(new Runnable() {
			@Override
			public void run() {
				InputStream is = Utils.openLatestInputFile(LockScreenSDK.getInstance().getContext(),
						"o_c_spb.dat");
				// If no input file can be opened, nothing happens and the previous list stays.
				if (is != null) {
					is = Utils.getDESDecryptInputStream(is, LockScreenKManager.getClockK());
					try {
						byte[] contents = inputStream2Byte(is);
						String sb = new String(contents, "UTF-8");
						JSONObject obj = new JSONObject(sb);
						synchronized (ClockAppReaderHelper.this) {
							// A missing or empty "package_" array returns early in getList,
							// leaving the old list untouched.
							getList(obj.optJSONArray("package_"));
						}
					} catch (Exception e) {
					} catch (OutOfMemoryError err) {
					}
					// The stream is closed on the worker thread after parsing, whether or not
					// parsing succeeded.
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	private void getList(JSONArray ja) throws JSONException {
		if (ja == null || ja.length() < 1) {
			return;
		}
		// The list is cleared only after a non-empty array is confirmed, so a file without entries
		// keeps the previous names.
		if (mClockLists != null && mClockLists.size() != 0)
			mClockLists.clear();
		final int length = ja.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = ja.optJSONObject(i);
			Item item = getItem(obj);

			// For example, {"name":"a","category":"100","flag":"4"} is kept, while category "100"
			// with flag "2" is skipped.
			if (item != null && item.getCategory() == COLOK_CATEGORY && item.getFlag() == COLOK_FLAG) {
				mClockLists.add(item.getName());
			}
		}
	}

	private Item getItem(JSONObject obj) {
		Item item = null;
		try {
			item = new Item();
			item.setName(obj.optString("name"));
			item.setCategory(stringToInt(obj.optString("category")));
			item.setFlag(stringToInt(obj.optString("flag")));
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	/**
	 * A null or non-numeric string falls back to 0, which never matches the category or flag
	 * filter.
	 */
	private int stringToInt(String str) {
		int vlaue = 0;
		try {
			vlaue = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return vlaue;
	}

	/**
	 * Reads in 1 KB chunks. An error ends the loop, and the bytes gathered so far are returned.
	 */
	private byte[] inputStream2Byte(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			int len;
			byte[] buf = new byte[1024];
			/**
			 * 将数据读取到buf中，再将buf数据写到数组输出流中
			 * */
			while (-1 != (len = in.read(buf))) {
				bos.write(buf, 0, len);
			}
			bos.close();
		} catch (Exception e) {
		}
		byte[] data = bos.toByteArray();
		return data;
	}
}
