/*
 * Callbacks for a file request: download progress, the raw body stream and its length, or a
 * failure with its HTTP code.
 */
package vic.common.network.listener;

import java.io.InputStream;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;

public interface HttpFileListener {
	public void onProgress(long downloadedBytes, long totalBytes, boolean isFinished);
	
	public void onResponse(long contentLength, InputStream contentIs, RequestParams params);
	
	public void onFailure(int httpResponseCode, String errorMessage, HttpResponse response, RequestParams params);
}
