package vic.common.network.exception;

/**
 * This is a checked exception, unlike java.lang.SecurityException, so it must be declared or
 * caught. Importing it hides the java.lang class.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs SecurityException
	 */
	public SecurityException() {
		super();
	}

	/**
	 * Constructs SecurityException with description message
	 * 
	 * @param detailMessage
	 *            description message
	 */
	public SecurityException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructs SecurityException with wrapped exception
	 * 
	 * @param throwable
	 *            wrapped exception
	 */
	public SecurityException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructs SecurityException with description message and wrapped
	 * exception
	 * 
	 * @param detailMessage
	 *            description message
	 * @param throwable
	 *            wrapped exception
	 */
	public SecurityException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
