/*
 * Carries provisioning and account settings as a plain mutable bean. Every field starts null and
 * is filled one setter at a time, so any getter may still return null. The return code and
 * provisioning state are read together by isProvisioned. The server, ports, users and passwords
 * describe the IMAP and SMTP account. toString renders every field except the two passwords.
 * Nothing here validates or relates the values, so callers must null-check before unboxing the
 * Integer fields.
 */
package com.pelvatix.visualvoicemail.internal.data;

import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;

/**
 * The one row of the StatusConfig table: the client and environment type the database was made
 * for, and the last status message's provisioning result and server account.
 */
public class StatusConfig
{
    private ClientType clientType = null;
    private EnvironmentType environmentType = null;
    /**
     * Together with returnCode, this is the only input to isProvisioned; either one being null
     * makes the account count as not provisioned.
     */
    private StatusProvisioningStatus provisioningStatus = null;
    private StatusReturnCode returnCode = null;
    private MessageDeviceType deviceType = null;
    private String server = null;
    /**
     * Ports and lengths are boxed, so a value that was never set reads as null rather than 0;
     * unboxing one that is null throws NullPointerException.
     */
    private Integer imapPort = null;
    private String imapUser = null;
    /**
     * Only the two password fields are left out of toString; any new secret field has to be kept
     * out of it as well.
     */
    private String imapPassword = null;
    private Integer smtpPort = null;
    private String smtpUser = null;
    private String smtpPassword = null;
    /**
     * One string as given to the setter; this class never splits or parses it.
     */
    private String languages = null;
    private Integer greetingLength = null;
    private Integer voiceSignatureLength = null;
    private Integer cliDependentGreetingLength = null;
    /**
     * The minimum and maximum are stored independently; no check here keeps min at or below max.
     */
    private Integer passwordLengthMin = null;
    private Integer passwordLengthMax = null;
    /**
     * Stored as a string; it is not parsed or checked as a URL here.
     */
    private String gatewayUrl = null;

    /**
     * Leaves every field null, so isProvisioned returns false until both status fields are set.
     */
    public StatusConfig()
    {
    }

    public ClientType getClientType()
    {
        return clientType;
    }

    public void setClientType(ClientType clientType)
    {
        this.clientType = clientType;
    }

    public EnvironmentType getEnvironmentType()
    {
        return environmentType;
    }

    public void setEnvironmentType(EnvironmentType environmentType)
    {
        this.environmentType = environmentType;
    }

    public StatusProvisioningStatus getProvisioningStatus()
    {
        return provisioningStatus;
    }

    public void setProvisioningStatus(StatusProvisioningStatus provisioningStatus)
    {
        this.provisioningStatus = provisioningStatus;
    }

    public StatusReturnCode getReturnCode()
    {
        return returnCode;
    }

    public void setReturnCode(StatusReturnCode returnCode)
    {
        this.returnCode = returnCode;
    }

    public MessageDeviceType getDeviceType()
    {
        return deviceType;
    }

    public void setDeviceType(MessageDeviceType deviceType)
    {
        this.deviceType = deviceType;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public Integer getImapPort()
    {
        return imapPort;
    }

    public void setImapPort(Integer imapPort)
    {
        this.imapPort = imapPort;
    }

    public String getImapUser()
    {
        return imapUser;
    }

    public void setImapUser(String imapUser)
    {
        this.imapUser = imapUser;
    }

    public String getImapPassword()
    {
        return imapPassword;
    }

    public void setImapPassword(String imapPassword)
    {
        this.imapPassword = imapPassword;
    }

    public Integer getSmtpPort()
    {
        return smtpPort;
    }

    public void setSmtpPort(Integer smtpPort)
    {
        this.smtpPort = smtpPort;
    }

    public String getSmtpUser()
    {
        return smtpUser;
    }

    public void setSmtpUser(String smtpUser)
    {
        this.smtpUser = smtpUser;
    }

    public String getSmtpPassword()
    {
        return smtpPassword;
    }

    public void setSmtpPassword(String smtpPassword)
    {
        this.smtpPassword = smtpPassword;
    }

    public String getLanguages()
    {
        return languages;
    }

    public void setLanguages(String languages)
    {
        this.languages = languages;
    }

    public Integer getGreetingLength()
    {
        return greetingLength;
    }

    public void setGreetingLength(Integer greetingLength)
    {
        this.greetingLength = greetingLength;
    }

    public Integer getVoiceSignatureLength()
    {
        return voiceSignatureLength;
    }

    public void setVoiceSignatureLength(Integer voiceSignatureLength)
    {
        this.voiceSignatureLength = voiceSignatureLength;
    }

    public Integer getCliDependentGreetingLength()
    {
        return cliDependentGreetingLength;
    }

    public void setCliDependentGreetingLength(Integer cliDependentGreetingLength)
    {
        this.cliDependentGreetingLength = cliDependentGreetingLength;
    }

    public Integer getPasswordLengthMin()
    {
        return passwordLengthMin;
    }

    public void setPasswordLengthMin(Integer passwordLengthMin)
    {
        this.passwordLengthMin = passwordLengthMin;
    }

    public Integer getPasswordLengthMax()
    {
        return passwordLengthMax;
    }

    public void setPasswordLengthMax(Integer passwordLengthMax)
    {
        this.passwordLengthMax = passwordLengthMax;
    }

    public String getGatewayUrl()
    {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl)
    {
        this.gatewayUrl = gatewayUrl;
    }

    /**
     * The host the IMAP tasks connect to: the server named by the status message.
     */
    public String getTranslatedServer()
    {
        // Returns the server field unchanged, so it always equals getServer().
        return server;
    }

    /**
     * Provisioned once a status message returned success with the mailbox ready.
     */
    public boolean isProvisioned()
    {
        // Compares enum identity, so null in either field gives false. For example, returnCode
        // SUCCESS with provisioningStatus still null yields false; only SUCCESS plus READY yields
        // true.
        return (returnCode == StatusReturnCode.SUCCESS) && (provisioningStatus == StatusProvisioningStatus.READY);
    }

    /**
     * Passwords are left out, so the string can be logged.
     */
    @Override
    public String toString()
    {
        // Null fields print as the word null, e.g. [imapPort=null], and the bracket format keeps
        // each field name next to its value.
        return "[clientType=" + clientType +
                "][environmentType=" + environmentType +
                "][provisioningStatus=" + provisioningStatus +
                "][returnCode=" + returnCode +
                "][deviceType=" + deviceType +
                "][server=" + server +
                "][imapPort=" + imapPort +
                "][imapUser=" + imapUser +
                "][smtpPort=" + smtpPort +
                "][smtpUser=" + smtpUser +
                "][languages=" + languages +
                "][greetingLength=" + greetingLength +
                "][voiceSignatureLength=" + voiceSignatureLength +
                "][cliDependentGreetingLength=" + cliDependentGreetingLength +
                "][passwordLengthMin=" + passwordLengthMin +
                "][passwordLengthMax=" + passwordLengthMax +
                "][gatewayUrl=" + gatewayUrl + "]";
    }
}
