/*
 * Holds the timeouts and logging settings that AbstractHttpApi reads to build its clients and to
 * set up Logger.
 */
package vic.common.network;

/**
 * All time out times(connect time out, read time out, write time out) are in seconds.
 */
public class HttpConfig {

    private static final int CONNECT_TIMEOUT_DEFAULT = 10;
    private static final int WRITE_TIMEOUT_DEFAULT = 10;
    private static final int READ_TIMEOUT_DEFAULT = 15;

    /**
     * Defaults are 10 seconds for connect, 10 for write and 15 for read.
     */
    public int connectTimeoutSeconds = CONNECT_TIMEOUT_DEFAULT;
    public int writeTimeOutSeconds = WRITE_TIMEOUT_DEFAULT;
    public int readTimeOutSeconds = READ_TIMEOUT_DEFAULT;
    /**
     * logger and loggerTag are passed to Logger.initLogger; both constructors leave them false and
     * null.
     */
    public boolean logger;
    public String loggerTag;

    public HttpConfig() {
    }

    public HttpConfig(int connectTimeoutSeconds, int writeTimeOutSeconds, int readTimeOutSeconds) {
        this.connectTimeoutSeconds = connectTimeoutSeconds;
        this.writeTimeOutSeconds = writeTimeOutSeconds;
        this.readTimeOutSeconds = readTimeOutSeconds;
    }
}
