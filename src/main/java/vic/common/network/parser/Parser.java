/*
 * Implementations turn response text into T and signal failure with JSONException.
 */
package vic.common.network.parser;

import org.json.JSONException;

/**
 * Http响应内容通用绑定接口
 */
public interface Parser<T> {
	
	final static String TAG = "Parser";	

	T parse(String response) throws JSONException;
}
