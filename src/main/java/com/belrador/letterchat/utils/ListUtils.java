/*
 * Treats a null list and a zero-size list alike as empty.
 */
package com.belrador.letterchat.utils;

import java.util.List;

public class ListUtils {
	public static boolean isEmpty(List list) {
		return list == null || list.size() == 0;
	}

}
