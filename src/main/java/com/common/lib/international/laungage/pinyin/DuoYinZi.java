/*
 * Keeps the duoyinzi table. On first use it copies the raw database into the app's files directory
 * and opens it. getDuoYinZi then reads every row's xing and family_name columns into a static list
 * that is built once and afterwards returned as is.
 */
package com.common.lib.international.laungage.pinyin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.lib.international.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DuoYinZi {

	private static final String DB_NAME = "duoyinzi.db";

	private static SQLiteDatabase dbase = null;

	private static List<DuoYinStruct> list = null;

	private static final String DB_TABLE = "duoyinzi";

	private static final String DB_XINGFIELD = "xing";

	private static final String DB_FAMILY_NAME = "family_name";

	public static void initDuoYinZi(Context context) {
		try {
			String dbPath = context.getFilesDir() + "/" + DB_NAME;
			File f = new File(dbPath);
			boolean isExist = f.exists();
			if (!isExist) {
				try {
					DuoYinZi.exportFile(context);
				} catch (IOException e) {
					// Removes a partial copy so the next init copies again instead of opening a
					// truncated file.
					f.delete();
					throw e;
				}
			}
			dbase = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			// Any failure leaves dbase null, so a later first getDuoYinZi returns an empty list.
			dbase = null;
		}
	}

	public static List<DuoYinStruct> getDuoYinZi() {
		synchronized (DuoYinStruct.class) {
			if (list != null) {
				return list;
			}
			// The list is cached before filling, so an empty result is also kept for every later
			// call.
			list = new ArrayList<DuoYinStruct>();
			if (dbase != null) {
				Cursor c = dbase.query(DB_TABLE, null, null, null, null, null, null);
				try {
					while (c.moveToNext()) {
						String xing = c.getString(c
								.getColumnIndex(DB_XINGFIELD));
						String pinyin = c.getString(c
								.getColumnIndex(DB_FAMILY_NAME));
						DuoYinStruct item = new DuoYinStruct(xing, pinyin);
						list.add(item);
					}
				} finally {
					c.close();
				}
			}
		}
		return list;
	}

	/**
	 * 从raw资源拷贝数据库到本地的方法
	 */
	private static void exportFile(Context context) throws IOException {
		InputStream myInput = null;
		FileOutputStream myOutput = null;
		try {
			myInput = context.getResources().openRawResource(
					R.raw.duoyinzi);
			myOutput = context.openFileOutput(DB_NAME,
					android.content.Context.MODE_PRIVATE);

			byte[] buffer = new byte[1024];
			int length;
			// Copies 1024-byte chunks until read reports the end of the stream.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
		} finally {
			if (myOutput != null) {
				// Flush and close run even when the copy throws, before the exception reaches the
				// caller.
				myOutput.flush();
				myOutput.close();
			}
			if (myInput != null) {
				myInput.close();
			}
		}
	}

}
