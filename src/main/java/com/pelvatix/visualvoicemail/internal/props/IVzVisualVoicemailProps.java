package com.pelvatix.visualvoicemail.internal.props;

import java.util.Properties;

/**
 * Interface for building the Java Mail connection properties.
 */
public interface IVzVisualVoicemailProps {
    /**
     * Load the properties file.
     *
     * @param fileFolder the folder of the properties file
     * @param fileName   the name of the properties file
     * @return The properties read from the file
     */
    Properties init(String fileFolder, String fileName);
}
