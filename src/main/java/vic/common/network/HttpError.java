package vic.common.network;

public class HttpError {

	public static final int DUPLICATE_ACCOUNT = -2000;
	/** Response data format parse error */
	public static final int RESPONSE_ERROR_PARSE = -1001;
	/** Response server error */
	public static final int RESPONSE_ERROR_SERVER = -1002;
	/** Response error, network disconnect */
	public static final int RESPONSE_ERROR_NETWORK_DISCONNECT = -1003;
	/** Response handle error */
	public static final int HANDLE_ERROR = -1004;
    /** Response timeout error */
    public static final int RESPONSE_ERROR_SOCKET_TIMEOUT = -1005;

	public HttpError() {

	}

	public HttpError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int code;
	public String message;
	public boolean interceptEvent = false;
}
