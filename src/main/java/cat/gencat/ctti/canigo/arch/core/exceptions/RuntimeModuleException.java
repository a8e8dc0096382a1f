package cat.gencat.ctti.canigo.arch.core.exceptions;

/**
 * Unchecked exception of a module
 *
 */
public class RuntimeModuleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause
     *            the cause
     * @param message
     *            what failed
     */
    public RuntimeModuleException(Throwable cause, String message) {
        // Passes the message first, the reverse of this constructor's parameter order.
        super(message, cause);
    }
}
