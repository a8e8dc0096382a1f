package cat.gencat.ctti.canigo.arch.support.mailing.exception;

/**
 * Thrown when a mail can't be built or sent
 *
 */
public class MailModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param cause
     *            the cause
     * @param message
     *            what failed
     */
    public MailModuleException(Throwable cause, String message) {
        // Checked, unlike RuntimeModuleException, so every caller of send has to handle or declare
        // it.
        super(message, cause);
    }
}
