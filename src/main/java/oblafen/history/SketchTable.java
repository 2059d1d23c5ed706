package oblafen.history;

/**
 * Constants for the sketches history table.
 */
public class SketchTable {
    /**
     * Log tag for this table.
     */
    public static final String TAG = "SketchTable";

    /**
     * The type of sketches allowed by this table.
     */
    public static class Type {
        /**
         * An outgoing sketch.
         */
        public static final int OUTGOING = 0;

        /**
         * An incoming sketch.
         */
        public static final int INCOMING = 1;

    }
}
