package vic.common.network.exception;

/**
 * Thrown when a response body can not be turned into the expected object.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String detailMessage) {
        super(detailMessage);
    }
}
