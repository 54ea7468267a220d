package au.jalrara.atnf.util;

/**
 * Exceptions thrown when any error occur during an IVOA Web Service call.
 */
public class AtnfIvoaException extends Exception {

    /**
     * Creates an exception for IVOA Web Services.
     * 
     * @param errorMessage The friendly error message.
     * @param cause The underlying cause. 
     */
    public AtnfIvoaException(final String errorMessage, final Throwable cause) {
        // The cause is kept so the underlying failure's stack trace stays attached to this
        // exception.
        super(errorMessage, cause);
    }

}
