/*
 * Holds one shared executor with a fixed pool of 12 threads; tasks beyond twelve wait in the
 * pool's queue.
 */
package com.belrador.letterchat.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPool {
	public static ExecutorService service = Executors.newFixedThreadPool(12, new ThreadFactory() {
		@Override
		public Thread newThread(@NonNull Runnable runnable) {
			// Every thread gets the same name, so threads of this pool cannot be told apart by
			// name.
			Thread thread = new Thread(runnable, "Mailbox thread");
			return thread;
		}
	});
}
