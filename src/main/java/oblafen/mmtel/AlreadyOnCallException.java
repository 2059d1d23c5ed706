package oblafen.mmtel;

/**
 * Add exception to handle scenario when a call is already active and another call is placed on top.
 */
public class AlreadyOnCallException extends Exception {

    /**
     * Fixed serial id keeps serialized instances compatible across builds of this class.
     */
    private static final long serialVersionUID = 51522989049805682L;
}
