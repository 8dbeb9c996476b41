/*
 * Holds everything needed to describe one HTTP request: the method, the URL, query parameters,
 * file parts, headers, and options such as retry count, cache age, multipart and security. The
 * factory methods create a GET instance (the default) or a POST instance. The put overloads then
 * fill the maps. getUrlWithParams uses HttpUrlUtil to join the query parameters into a string and
 * append it to the URL. verifySecurity rewrites an http URL to https when security is on, so it
 * must run after setUrl.
 */
package vic.common.network;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;

import vic.common.network.period.AgePeriod;
import vic.common.network.utils.HttpUrlUtil;
import vic.common.network.utils.NameValuePair;

public class RequestParams {
	public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/png");
	public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
	public static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/mp3");
	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

	/**
	 * Defaults to GET; createPostRequestParams or setHttpMethod changes it.
	 */
	public HttpMethod method = HttpMethod.GET;
	private String url = null;
	private int retryCount = 0;
	public Bundle paramBundle = new Bundle();
	
	/**
	 * Query parameters, file parts and headers, each keyed by name; putting an existing key
	 * replaces its earlier value.
	 */
	protected ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
	protected ConcurrentHashMap<String, FileWrapper> fileParams = new ConcurrentHashMap<String, FileWrapper>();
	protected ConcurrentHashMap<String, String> headerParams = new ConcurrentHashMap<String, String>();
	
	private HttpConfig httpConfig;
	private boolean multipart;
	private AgePeriod period;
	
	private boolean security;
	
	private static final String HTTP_HEADER = "http://";

	@Override
	public String toString() {
		// Shows the method, URL and query string, leaving out headers and files.
		return "RequestParams [method=" + method 
				+ ", url=" + url 
				+ ", urlParams=" + HttpUrlUtil.getParamsString(getParamsList()) + "]";
	}

	public static RequestParams createGetRequestParams(String url) {
		RequestParams params = new RequestParams();
		params.setUrl(url);		
		return params;
	}
	
	public static RequestParams createPostRequestParams(String url) {
		RequestParams params = new RequestParams();
		params.setHttpMethod(HttpMethod.POST);
		params.setUrl(url);		
		return params;
	}
	
	public static RequestParams createRequestParams() {
		RequestParams params = new RequestParams();	
		return params;
	}

	public RequestParams setUrl(String m) {
		url = m;
		return this;
	}

	public RequestParams setHttpMethod(HttpMethod m) {
		method = m;
		return this;
	}

	/**
	 * A null key or value is dropped here, because ConcurrentHashMap rejects nulls.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}
	
	public void putHeader(String key, String value) {
		if (key != null && value != null) {
			headerParams.put(key, value);
		}
	}
	
	public HttpConfig getHttpConfig() {
		return httpConfig;
	}

	public void setHttpConfig(HttpConfig httpConfig) {
		this.httpConfig = httpConfig;
	}

	public void put(String key, File f) {
		put(key, f, null);
	}

	/**
	 * Only a null key is ignored; the type may be null, as put(key, f) passes it.
	 */
	public void put(String key, File f, MediaType type) {
		if (key != null) {
			fileParams.put(key, new FileWrapper(f, type));
		}
	}
	
	/**
	 * A null or empty key, or one that is absent, leaves the map as it is.
	 */
	public void removeUrlPamamKey(String key){
		if (!TextUtils.isEmpty(key) && urlParams.containsKey(key)) {
			urlParams.remove(key);
		}
	}

	public boolean isSecurity() {
		return security;
	}
	
	/**
	 * Replaces any earlier period; getAge returns null until this has been called.
	 */
	public void setAge(long age, AgePeriod.PeriodType type) {
		this.period = new AgePeriod(age, type);
	}
	
	public AgePeriod getAge() {
		return period;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public int getRetryCount() {
		return retryCount;
	}

	public void setSecurity(boolean security) {
		this.security = security;
	}

	/**
	 * Builds a fresh list on each call, in the map's iteration order rather than insertion order.
	 */
	public List<NameValuePair> getParamsList() {
		List<NameValuePair> lparams = new LinkedList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			lparams.add(new NameValuePair(entry.getKey(), entry.getValue()));
		}
		return lparams;
	}

	/**
	 * Returns the live map, so the caller's changes affect this request.
	 */
	public ConcurrentHashMap<String, FileWrapper> getFileList() {
		return fileParams;
	}

	public boolean isMultipart() {
		return multipart;
	}

	public void setMultipart(boolean multipart) {
		this.multipart = multipart;
	}
	
	public String getUrlWithParams(){
		return HttpUrlUtil.getUrlWithParams(url, HttpUrlUtil.getParamsString(getParamsList()));
	}

	public String getUrl() {
		return url;
	}
	
	public void verifySecurity() {
		if(security && url.startsWith(HTTP_HEADER)){
			// keep "://..." and replace the "http" scheme with "https"
			url = "https" + url.substring(4);
		}
	}

	public enum HttpMethod {
		GET, POST
	}
	
	public static class TextWrapper {
		public TextWrapper(String text, MediaType contentType) {
			this.text = text;
			this.contentType = contentType;
		}

		public String text;
		public MediaType contentType;
	}

	/**
	 * Describes one file part; fileName is read from the file when the wrapper is built.
	 */
	public static class FileWrapper {
		public FileWrapper(File file, MediaType contentType) {
			this.file = file;
			this.contentType = contentType;
			this.fileName = file.getName();
		}

		public File file;
		public MediaType contentType;
		public String fileName;

		/**
		 * The field is public, so it may have been set to null; a fixed placeholder is returned in
		 * that case.
		 */
		public String getFileName() {
			return fileName != null ? fileName : "nofilename";
		}
	}
}
