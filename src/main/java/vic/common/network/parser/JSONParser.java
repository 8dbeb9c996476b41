/*
 * Binds a JSON response with fastjson to the class given at construction and returns null for null
 * input.
 */
package vic.common.network.parser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

public class JSONParser<T> implements Parser<T> {

	private Class<?> clzz;
	public JSONParser(Class<?> clzz){
		this.clzz = clzz;
	}
	
	@Override
	public T parse(String response) throws JSONException {
		if (response == null) {
			return null;
		}
		
		return (T)JSON.parseObject(response,clzz);
	}

}
