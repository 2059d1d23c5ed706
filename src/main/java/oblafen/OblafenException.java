package oblafen;

/**
 * Oblafen Exception
 * <p/>
 * The Oblafen Exception is thrown as a result of an API calls
 */
public class OblafenException extends Exception {
	/**
	 * Generic exception, use the getOriginalException() method to retrieve original
	 * exception
	 */
	public static final int ERR_UNKNOWN = -1;
	/**
	 * Failure to get a route from the Network Interface sub-System
	 */
	public static final int ERR_NETWORK_INTERFACE_FAILURE = 1;
	/**
	 * Failure to resolve the hostname to IP address using local DNS servers !
	 */
	public static final int ERR_AUTO_CONFIG_FAILURE = 2;
	/**
	 * Failure to acquire a socket/port for a future connection
	 */
	public static final int ERR_REQUEST_COULD_NOT_BE_SENT = 3;
	/**
	 * Failure while trying to issue an HTTP Request (GET, PUT, DELETE or POST) !
	 */
	public static final int ERR_HTTP_REQUEST_FAILURE = 4;
	/**
	 * Failure when calling a method in the wrong Client State
	 */
	public static final int ERR_INVALID_STATE = 5;
	/**
	 * Failure when creating the MediaInfo container
	 */
	public static final int ERR_MEDIA_CAPTURE_FAILED = 6;
	/**
	 * Failure when starting media playback out of the remote CDO
	 */
	public static final int ERR_MEDIA_PLAYBACK_FAILED = 7;
	/**
	 * Failure during initialization
	 */
	public static final int ERR_INITIALIZATION = 8;
	/**
	 * Failure while trying to access the file system
	 */
	public static final int ERR_FILESYSTEM_ACCESS = 9;

	/**
	 * Failure, this operation is not allowed
	 */
	public static final int ERR_OPERATION_NOT_ALLOWED = 10;
	/**
	 * Failure because of invalid charset.
	 */
	public static final int ERR_UNSUPPORTED_CHARSET = 11;
	/**
	 * Id without a descriptive javadoc, unlike its neighbours.
	 */
	public static final int ERR_NOT_IN_VIDEO_OFFER_STATE = 12;

	/**
	 * Not final, so setMessage can replace it after construction.
	 */
	private String message;
	private final int exceptionId;
	/**
	 * Left null by the id-only and id-with-message constructors.
	 */
	private Exception originalException;

	/**
	 * Oblafen Exception constructor
	 *
	 * @param exceptionId the exception ID
	 */
	public OblafenException(int exceptionId) {
		this.exceptionId = exceptionId;
	}

	/**
	 * Oblafen Exception constructor
	 *
	 * @param exceptionId       the exception ID
	 * @param originalException the original exception
	 */
	public OblafenException(int exceptionId, Exception originalException) {
		this.exceptionId = exceptionId;
		this.originalException = originalException;
	}

	/**
	 * Oblafen Exception constructor
	 *
	 * @param exceptionId the exception ID
	 * @param message     the exception message
	 */
	public OblafenException(int exceptionId, String message) {
		this.exceptionId = exceptionId;
		this.message = message;
	}

	/**
	 * Return ID of this exception
	 *
	 * @return int the exception ID
	 */
	public int getExceptionId() {
		return exceptionId;
	}

	/**
	 * Get exception message
	 *
	 * @return String the exception's message
	 */
	@Override
	public String getMessage() {
		// Builds the message on each call instead of returning the stored text; the stored message
		// and cause message are appended only when non-null, so an id-only exception of 5 yields
		// "OblafenException: ExceptionID=5".
		String fullMessage = "OblafenException: ExceptionID=" + exceptionId;

		if (message != null) {
			fullMessage = fullMessage + ", message=" + message;
		}

		if (originalException != null) {
			// Only the cause's message is included, not its stack trace or type.
			fullMessage = fullMessage + ", orignal exception=" + originalException.getMessage();
		}

		return fullMessage;
	}

	/**
	 * Get the original exception
	 *
	 * @return Exception the original exception
	 */
	public Exception getOriginalException() {
		return originalException;
	}

	/**
	 * Set the exception's message
	 *
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
