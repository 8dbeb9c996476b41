/*
 * Turns Chinese names into pinyin strings. initPinYinData loads the PYDic table from the raw py
 * resource and opens the DuoYinZi database. It should run before the first getPinYin, because
 * getDuoYinZi caches the first list it builds, and that list stays empty if the database was not
 * yet open. getPinYin swaps a leading xing match for its pinYin and hands the rest to PYDic.
 */
package com.common.lib.international.laungage.pinyin;

import android.content.Context;
import android.text.TextUtils;

import com.common.lib.international.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 汉字转拼音的工具类
 */
public final class ChineseToPinyinResource {

	public static ChineseToPinyinResource instance;

	private boolean closeSysPinyin = true;// 是否禁用系统拼音转换

	private ChineseToPinyinResource() {
	}
	
	public static void initPinYinData(Context context){
		try {
			InputStream is = context.getResources().openRawResource(R.raw.py);
			// 初始化汉字拼音库
			PYDic.init(is);
			// 初始化多音词库
			DuoYinZi.initDuoYinZi(context);
		} catch (Exception e) {
			// Failures are only printed; getPinYin then runs with whatever data did load.
			e.printStackTrace();
		}
	}

	/**
	 * 汉字转拼音工具类实例
	 */
	public static ChineseToPinyinResource getInstance() {
		if (instance == null) {
			synchronized (ChineseToPinyinResource.class) {
				if (instance == null) {
					instance = new ChineseToPinyinResource();
				}
			}
		}
		
		return instance;
	}

	/**
	 * 汉字转拼音字符串 - 对多音字亦有较为良好的支持
	 */
	public String getPinYin(String conName) {

		String newName = conName;

		List<DuoYinStruct> list = DuoYinZi.getDuoYinZi();

		if (!TextUtils.isEmpty(conName)) {
			for (DuoYinStruct item : list) {
				// Only a match at index 0 counts, and the first matching entry wins. For name "XY"
				// and entry xing "X", newName becomes pinYin + "Y"; a name no longer than the xing
				// returns pinYin directly.
				if (conName.indexOf(item.xing) == 0) {
					if (conName.length() <= item.xing.length()) {
						return item.pinYin;
					} else {
						newName = item.pinYin
								+ conName.substring(item.xing.length(),
										conName.length());
						break;
					}
				}
			}
			return toHanyuPinyinString(newName);
		}

		return null;
	}

	/**
	 * 汉字转拼音字符串
	 */
	private String toHanyuPinyinString(String conName) {

		String py = null;
		try {
			py = PYDic.getPinyin(conName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With closeSysPinyin true, a failed lookup yields an empty string, not null.
		if (py == null) {
			StringBuffer sb = new StringBuffer("");

			if (closeSysPinyin) {
				py = sb.toString();
			} else {
				// 去掉连字符、空格和全角空格
				py = conName.replaceAll("\\-", "").replaceAll("\\ ", "")
						.replaceAll("\u3000", "");
				if (py.length() == 0) {
					py = sb.toString();
				} else {
					ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
							.get(py);
					if (tokens != null 
							&& tokens.size() != 0) {

						for (int i = 0; i < tokens.size(); i++) {
							HanziToPinyin.Token token = tokens.get(i);
							py = token.target;
							sb.append(py);
						}
						py = sb.toString();
					}
				}
			}
		}

		return py;
	}
	

}
