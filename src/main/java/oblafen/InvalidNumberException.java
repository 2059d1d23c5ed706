/*
 * Checked exception that adds no fields or constructors beyond the default.
 */
package oblafen;

public class InvalidNumberException extends Exception {
	private static final long serialVersionUID = 1L;
}
