package com.pelvatix.visualvoicemail.internal.props;

import java.util.Properties;

/**
 * Interface for building the Java Mail connection properties.
 */
public interface IVzVisualVoicemailProps {
    /**
     * Initialize the connection information.
     *
     * @param protocol the protocol type
     * @param host     the host
     * @return The connection information
     */
    Properties init(String protocol, String host);
}
