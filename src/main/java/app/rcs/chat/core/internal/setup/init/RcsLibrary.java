/*
 * Holds two process-wide flags that are set under the class lock; configure stores the verbose
 * setting and marks the library configured, and each repeated call overwrites both.
 */
package app.rcs.chat.core.internal.setup.init;

/**
 * Setup of the RCS chat core, done once a client has RCS, before its chat services are created.
 */
public final class RcsLibrary {

    private static boolean configured;
    private static boolean verbose;

    private RcsLibrary() {
    }

    /**
     * Configures the library for the services created next; a later call replaces the setting.
     */
    public static synchronized void configure(boolean verbose) {
        RcsLibrary.verbose = verbose;
        configured = true;
    }
}
