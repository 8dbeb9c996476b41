/*
 * Contract that AbstractHttpApi builds on. Subclasses name the age cache, supply timeouts, add
 * common request params, map failures to HttpError and inspect reply metadata, while the two
 * doHttpRequest overloads start JSON or file requests.
 */
package vic.common.network;

import java.io.IOException;
import java.util.List;

import vic.common.network.exception.ParseException;
import vic.common.network.listener.HttpFileListener;
import vic.common.network.listener.HttpListener;
import vic.common.network.utils.NameValuePair;

public interface HttpApi {

	String TAG = "HttpApi";

	String agePeriodCacheName();

	HttpConfig configHttpParams();

	/**
	 * Config fixed common params of subclass.
	 */
	List<NameValuePair> configCommonParams(RequestParams params, String reqId);

	HttpError handleError(int code, String msg, RequestParams param);

	void handleMetaDate(HttpResponse result);

	HttpCall doHttpRequest(RequestParams param, HttpListener listener) throws ParseException, IOException;

	HttpCall doHttpRequest(RequestParams param, HttpFileListener listener) throws IOException;

}
