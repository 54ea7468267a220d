package au.jalrara.atnf.util;

/**
 * The rpfits classes can throw this exception.
 */
public class RPFITSException extends Exception {

	/**
	 * @param reason The detail message.
	 */
	public RPFITSException(final String reason) {
		// This exception carries only a message, with no constructor taking a cause.
		super(reason);
	}
}
