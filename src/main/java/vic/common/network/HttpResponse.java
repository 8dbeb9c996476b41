/*
 * Target type for the fastjson parse of each reply. context carries the status, data stays a raw
 * JSON string, and meta_data maps to meta. The helper methods parse data on demand into typed
 * objects, lists or JSONObjects, so each call parses the string again. HttpStatus and
 * HttpMetaStatus describe the status block and the metadata block.
 */
package vic.common.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HttpResponse {

	private static final String LABEL_LIST = "list";

	/* Response Status Code */
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_ERROR = 1;

	public int total;// 总长度

	/**
	 * AbstractHttpApi treats status 0 (RESPONSE_OK) as success; otherwise it passes errorMessage
	 * to the listener.
	 */
	public HttpStatus context;
	public String data;
    @JSONField(name = "meta_data")
	public String meta;
	public String uuid;

	public <T> T getResult(Class<T> clzz) {
		T result = JSON.parseObject(data, clzz);
		return result;
	}

	public <T> List<T> getResultList(Class<T> clzz) {
		return parseArray(data, clzz);
	}
	
	public <T> List<T> getList(Class<T> clzz) {
		// Reads the array stored under the key "list" inside data; returns null when data has no
		// such key.
		return parseArray(getListJSONObject(LABEL_LIST), clzz);
	}
	
	public <T> List<T> getList(Class<T> clzz, String key) {
		return parseArray(getListJSONObject(key), clzz);
	}

	public JSONObject getResultJSONObject() {
		return JSONObject.parseObject(data);
	}

	public JSONObject getMetaJSONObject() {
		return JSONObject.parseObject(meta);
	}
	
	public JSONArray getListJSONObject(String key) {
		return JSONObject.parseObject(data).getJSONArray(key);
	}
	

	/**
	 * Returns null when data has no object under the key, since parse maps a null JSONObject to
	 * null.
	 */
	public <T> T parseRootKey(String key, Class<T> clzz) {
		JSONObject jsonObject = JSONObject.parseObject(data);
		JSONObject j = jsonObject.getJSONObject(key);
		return parse(j, clzz);
	}

	public <T> T parse(String content, Class<T> clzz) {
		T result = JSON.parseObject(content, clzz);
		return result;
	}

	public <T> T parse(JSONObject jsonObject, Class<T> clzz) {
		return jsonObject == null ? null : parse(jsonObject.toJSONString(), clzz);
	}

	public <T> List<T> parseArray(String content, Class<T> clzz) {
		// Empty or null text gives null rather than an empty list.
		return TextUtils.isEmpty(content) ? null : JSON.parseArray(content, clzz);
	}

	public <T> List<T> parseArray(JSONArray array, Class<T> clzz) {
		return array == null ? null : parseArray(array.toString(), clzz);
	}

	public class HttpStatus {
        public int status;
        public String internalMessage;
        public String errorMessage;
        public boolean shouldRetry;
	}

    public static class HttpMetaStatus {
        @JSONField(name = "internal_message")
        public String errorMessage;
        @JSONField(name = "error_code")
        public int errorCode;
        @JSONField(name = "internal_message")
        public String internalMessage;
        @JSONField(name = "owner_email")
        public String ownerEmail;
        @JSONField(name = "error_string")
        public String errorString;
    }

	@Override
	public String toString() {
		return "HttpResponse [code=" + context.status + ", msg=" + context.internalMessage
				+ ", showMsg=" + context.errorMessage + ", uuid=" + uuid + ", data=" + data + "]";
	}

}
