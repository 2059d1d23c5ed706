/*
 * Checked exception that carries a ServiceFault and its text; the text is both the exception
 * message and the public faultInfo field.
 */
package oblafen.startup;

import oblafen.ServiceFault;

/**
* Define an exception for Startup operations.
*
*/
public class StartupException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceFault faultId;
    public String faultInfo;

    public StartupException(ServiceFault faultId, String faultInfo) {
        super(faultInfo);

        this.faultId = faultId;
        this.faultInfo = faultInfo;
    }
};
