/*
 * Parses JSON content into the given class with fastjson. Any error becomes a ParseException whose
 * message includes the content.
 */
package vic.common.network.utils;

import com.alibaba.fastjson.JSON;

import vic.common.network.exception.ParseException;

public class HttpJSONUtil {
	public static <T> T consume(Class<T> clzz, String content) throws ParseException {	
		T t = null;
		try {
			t = JSON.parseObject(content, clzz);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseException(e.getMessage() + "\nerror parse JSON content:" + content);
		}
		return t;
	}
	
}
