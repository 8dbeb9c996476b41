/*
 * Cancellable handle for one request; a handle with no Call reports itself as canceled.
 */
package vic.common.network;

import okhttp3.Call;

public class HttpCall {
	protected Call call;

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}

	public boolean isCanceled() {
		if (call != null) {
			return call.isCanceled();
		}
		return true;
	}
}
