package oblafen;

/**
 * Checked exception with no fields; the type itself signals the offline state.
 */
public class ServiceOfflineException extends Exception {
	private static final long serialVersionUID = 1L;
}
