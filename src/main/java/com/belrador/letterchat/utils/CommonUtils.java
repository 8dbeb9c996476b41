/*
 * Static helpers over the AppContext singleton: the application context, posting work to its
 * handler, and a new mutable empty list.
 */
package com.belrador.letterchat.utils;

import android.content.Context;

import com.belrador.letterchat.application.AppContext;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
	public static Context getAppContext() {
		return AppContext.getInstance();
	}

	public static void runOnMainThread(Runnable runnable) {
		// Handler.post queues the task to run later, even when the caller is already on the
		// handler's thread.
		AppContext.getInstance().handler.post(runnable);
	}

	public static <T> List<T> emptyList() {
		return new ArrayList<>();
	}
}
