package com.pelvatix.visualvoicemail.api;

import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.ConfigKey;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClientTest;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.HashMap;

/**
 * VisualVoicemail Client Factory
 * This class is used to create a new VisualVoicemail client object for interfacing to VisualVoicemail services.
 */
public final class VzVisualVoicemailClientFactory
{
    /**
     * VzVisualVoicemailClientFactory constructor
     */
    public VzVisualVoicemailClientFactory()
    {
        // The startup log is written on construction, so every factory instance leaves a
        // timestamped record even if no client is ever created.
        Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClientFactory:v1.10.1-3-g939bfc6 :ctor:", System.currentTimeMillis());
    }
    
    /**
     * Creates a new Visual VoiceMail client instance.
     * 
     * @param clientType The type of client to create.
     * @param configMap A map of configuration parameters for the client.
     * 
     * @return Handle to an VzVisualVoicemailClient instance of requested type
     * 
     * @exception VzVisualVoicemailException if clientType is null or unable to create.
     */
    public IVzVisualVoicemailClient createVzVisualVoicemailClient(final ClientType clientType, final HashMap<ConfigKey, Object> configMap) throws VzVisualVoicemailException
    {
        // The config map is logged before validation, so a null clientType still leaves a trace of
        // what was passed in.
        Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClientFactory:v1.10.1-3-g939bfc6 :createVzVisualVoicemailClient: clientType = " + clientType + ", configMap = " + VisualVoicemailUtils.getInstance().toConfigKeyConcatStr(configMap), System.currentTimeMillis());

        // Validate parameters.
        if (clientType == null)
        {
            String errMsg = "VzVisualVoicemailClientFactory::createVzVisualVoicemailClient: Unable to create client, clientType invalid, Cannot be null";
            Logger.getInstance().error(errMsg);
            throw new VzVisualVoicemailException("Unable to create client", "clientType invalid", "Cannot be null");
        }

        // Determine client type.
        if (clientType == ClientType.REAL)
        {
            // Any non-null type other than REAL falls through to the test client, so adding a new
            // ClientType value would silently yield a test client unless handled here.
            return VzVisualVoicemailClient.getInstance(configMap);
        }

        return VzVisualVoicemailClientTest.getInstance(configMap);
    }

    /**
     * Deletes an existing Visual VoiceMail client instance.
     * 
     * @param client Handle an IVzVisualVoicemailClient instance to delete
     * 
     * @exception VzVisualVoicemailException if client is null.
     */
    public void deleteVzVisualVoicemailClient(final IVzVisualVoicemailClient client) throws VzVisualVoicemailException
    {
        Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClientFactory:v1.10.1-3-g939bfc6 :deleteVzVisualVoicemailClient:", System.currentTimeMillis());

        // Validate parameters.
        if (client == null)
        {
            String errMsg = "VzVisualVoicemailClientFactory::deleteVzVisualVoicemailClient: Unable to delete client, client invalid, Cannot be null";
            Logger.getInstance().error(errMsg);
            throw new VzVisualVoicemailException("Unable to delete client", "client invalid", "Cannot be null");
        }

        // Which singleton is deleted is chosen by the client's own reported type, not by the
        // object passed in; a client reporting REAL always clears the real instance.
        if (client.getClientType() == ClientType.REAL)
        {
            VzVisualVoicemailClient.deleteInstance();
        }
        else
        {
            VzVisualVoicemailClientTest.deleteInstance();
        }
    }
}
