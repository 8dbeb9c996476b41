/*
 * Builds query strings from name-value pairs and appends them to URLs.
 */
package vic.common.network.utils;

import android.text.TextUtils;

import java.util.List;

public class HttpUrlUtil {

	public static final String URL_C = "?";
	public static final String URL_E = "=";
	public static final String URL_A = "&";

	/**
	 * <p>
	 * 在URL后添加参数
	 * </p>
	 * 
	 * @param url
	 *            URL
	 * @param params
	 *            参数列表，需要转码
	 * @return 添加参数后的URL
	 */
	public static String getUrlWithParams(String url, String params) {
		// With null or empty params the URL is returned as it is.
		if (!TextUtils.isEmpty(params)) {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			// Adds "?" when the URL has none, otherwise "&" unless it already ends in "?". For
			// example, "a/b" plus "x=1" gives "a/b?x=1", and "a/b?y=2" gives "a/b?y=2&x=1".
			if (url.indexOf(URL_C) == -1) {
				sb.append(URL_C);
			} else {
				if (!url.endsWith(URL_C)) {
					sb.append(URL_A);
				}
			}
			sb.append(params);
			url = sb.toString();
		}
		return url;
	}

	/**
	 * 将list参数转为string
	 */
	public static String getParamsString(List<NameValuePair> commonParamsList) {
		// Joins the pairs as name=value with "&" between them, such as "x=1&y=2", with no
		// encoding; a null list gives an empty string.
		StringBuilder sb = new StringBuilder();
		if (commonParamsList != null) {
			for (NameValuePair pair : commonParamsList) {
				if (sb.length() > 0) {
					sb.append(URL_A);
				}
				String name = pair.getName();
				String value = pair.getValue();
				sb.append(name);
				sb.append(URL_E);
				sb.append(value);
			}
		}
		return sb.toString();
	}

}
