/*
 * Callbacks for a plain request: success gets the response, failure gets the code, message and
 * response.
 */
package vic.common.network.listener;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;

public interface HttpListener {	
	public void onSucceed(HttpResponse response, RequestParams params);
	public void onFailure(int httpResponseCode, String errorMessage, HttpResponse response, RequestParams params);
}
