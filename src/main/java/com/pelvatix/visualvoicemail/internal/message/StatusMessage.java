/*
 * Holds a voicemail status reply: provisioning state, return code, IMAP and SMTP account data,
 * length limits and a gateway URL. It is built either from the service's key=value text, through
 * ParseMessage and a key-by-key match, or synthesized from a ProvisioningState. isValid decides
 * whether the fields are enough to use, and toStatusConfig copies them into a StatusConfig for the
 * rest of the program.
 */
package com.pelvatix.visualvoicemail.internal.message;

import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.enums.IpDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.HashMap;

public class StatusMessage extends ExternalMessage
{
	private final static String FIELD_PROVISIONING_STATUS = "st";
	private final static String FIELD_RETURN_CODE = "rc";
	private final static String FIELD_SERVER = "srv";
	private final static String FIELD_IMAP_PORT = "ipt";
	private final static String FIELD_IMAP_USER = "u";
	private final static String FIELD_IMAP_PASSWORD = "pw";;
	private final static String FIELD_SMTP_PORT = "spt";
	private final static String FIELD_SMTP_USER = "smtp_u";
	private final static String FIELD_SMTP_PASSWORD = "smtp_pw";
	private final static String FIELD_LANGUAGES = "lang";
	private final static String FIELD_GREETING_LENGTH = "g_len";
	private final static String FIELD_VOICE_SIGNATURE_LENGTH = "vs_len";
	private final static String FIELD_CLI_DEPENDENT_GREETING_LENGTH = "cdg_len";
	private final static String FIELD_PASSWORD_LENGTH = "pw_len";
	private final static String FIELD_GATEWAY_URL = "vmg_url";

	/**
	 * These apply when the text gives no non-empty g_len or vs_len value, because the fields start
	 * at them and parsing only overwrites them.
	 */
	private final static Integer DEFAULT_GREETING_LENGTH = 120;
	private final static Integer DEFAULT_VOICE_SIGNATURE_LENGTH = 10;
	
	/**
	 * Builds a status without a server reply, and the raw message is the state's own value. The
	 * five states in the first branch get return code SUCCESS and go on to the provisioning-status
	 * mapping below. ERROR and UNKNOWN end early with status UNKNOWN. Any other state returns with
	 * every field except the two length defaults left null, so isValid is false.
	 */
	public StatusMessage(ProvisioningState p_deviceState)
	{
		super(p_deviceState.getValue());
		
		if ((p_deviceState == ProvisioningState.PROVISIONED) ||
				(p_deviceState == ProvisioningState.SERVICE_DISABLED) ||
				(p_deviceState == ProvisioningState.SUBSCRIBER_BLOCKED) ||
				(p_deviceState == ProvisioningState.SUBSCRIBER_UNKNOWN) ||
				(p_deviceState == ProvisioningState.SUBSCRIBER_NEW))
		{
			returnCode = StatusReturnCode.SUCCESS;
			
			if (p_deviceState == ProvisioningState.PROVISIONED)
			{
				this.server = "";
				this.imapPort = 0;
				this.imapUser = "";
				this.imapPassword = "";
				this.languages = "";
				this.greetingLength = 0;
				this.voiceSignatureLength = 0;
				this.passwordLengthMin = 0;
				this.passwordLengthMax = 0;
			}
		}
		else if ((p_deviceState == ProvisioningState.ERROR) ||
				(p_deviceState == ProvisioningState.UNKNOWN))
		{
			provisioningStatus = StatusProvisioningStatus.UNKNOWN;
				
			// ERROR maps to SYSTEM_ERROR and UNKNOWN to SUBSCRIBER_ERROR; both leave every
			// connection field null, which isValid allows because UNKNOWN is not one of the
			// statuses that need them.
			if (p_deviceState == ProvisioningState.ERROR)
			{
				returnCode = StatusReturnCode.SYSTEM_ERROR;
			}
			else
			{
				returnCode = StatusReturnCode.SUBSCRIBER_ERROR;
			}
			
			return;
		}
		else
		{
			return;
		}
		
		// Only PROVISIONED reaches here with placeholder connection fields; SUBSCRIBER_NEW maps to
		// NEW but keeps a null server, so isValid returns false for it.
		if (p_deviceState == ProvisioningState.PROVISIONED)
		{
			provisioningStatus = StatusProvisioningStatus.READY;
			setDeviceType(MessageDeviceType.PRIMARY_ANDROID_PREMIUM);
		}
		else
		{
			// SUBSCRIBER_BLOCKED and SERVICE_DISABLED both map to BLOCKED, so provisioningStatus
			// alone cannot tell them apart.
			if (p_deviceState == ProvisioningState.SUBSCRIBER_BLOCKED)
			{
				provisioningStatus = StatusProvisioningStatus.BLOCKED;
			}
			else if (p_deviceState == ProvisioningState.SUBSCRIBER_UNKNOWN)
			{
				provisioningStatus = StatusProvisioningStatus.UNKNOWN;
			}
			else if (p_deviceState == ProvisioningState.SUBSCRIBER_NEW)
			{
				provisioningStatus = StatusProvisioningStatus.NEW;
			}
			else if (p_deviceState == ProvisioningState.SERVICE_DISABLED)
			{
				provisioningStatus = StatusProvisioningStatus.BLOCKED;
			}
			else
			{
				return;
			}
		}
	}
	
	/**
	 * Parses the service's text. Keys are handled in map order, which is harmless because no two
	 * keys write the same field. Unknown keys are ignored, and empty values are skipped so the
	 * field keeps its null or default value. For example, "st=x;ipt=143;pw_len=4-9" sets the
	 * status through StatusProvisioningStatus.create, imapPort to 143, and password lengths to 4
	 * and 9.
	 */
	public StatusMessage(String p_message)
	{
		super(p_message);
		
		HashMap<String, String> fields = ParseMessage(p_message);
		
		if ((fields != null) && (fields.size() > 0))
		{
			for (String fieldName : fields.keySet())
			{
				if ((fieldName != null) && (!fieldName.equals("")))
				{
					String fieldValue = fields.get(fieldName);
					
					if ((fieldValue != null) && (!fieldValue.equals("")))
					{
						if (fieldName.equals(FIELD_PROVISIONING_STATUS) == true)
						{
							provisioningStatus = StatusProvisioningStatus.create(fieldValue);
						}
						else if (fieldName.equals(FIELD_RETURN_CODE) == true)
						{
							returnCode = StatusReturnCode.create(fieldValue);
						}
						else if (fieldName.equals(FIELD_SERVER) == true)
						{
							server = fieldValue;
						}
						else if (fieldName.equals(FIELD_IMAP_PORT) == true)
						{
							imapPort = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_IMAP_USER) == true)
						{
							imapUser = fieldValue;
							// The IP device type is derived from the IMAP user name, so it is only
							// set when a non-empty u value is present.
							ipDeviceType = IpDeviceType.createFromImapUser(fieldValue);
						}
						else if (fieldName.equals(FIELD_IMAP_PASSWORD) == true)
						{
							imapPassword = fieldValue;
						}
						else if (fieldName.equals(FIELD_SMTP_PORT) == true)
						{
							smtpPort = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_SMTP_USER) == true)
						{
							smtpUser = fieldValue;
						}
						else if (fieldName.equals(FIELD_SMTP_PASSWORD) == true)
						{
							smtpPassword = fieldValue;
						}
						else if (fieldName.equals(FIELD_LANGUAGES) == true)
						{
							languages = fieldValue;
						}
						else if (fieldName.equals(FIELD_GREETING_LENGTH) == true)
						{
							greetingLength = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_VOICE_SIGNATURE_LENGTH) == true)
						{
							voiceSignatureLength = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_CLI_DEPENDENT_GREETING_LENGTH) == true)
						{
							cliDependentGreetingLength = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_PASSWORD_LENGTH) == true)
						{
							// A value that does not split into exactly two parts leaves both
							// bounds null.
							String[] fieldValues = fieldValue.split("-");
							
							if ((fieldValues != null) && (fieldValues.length == 2))
							{
								passwordLengthMin = VisualVoicemailUtils.getInstance().convertToInteger(fieldValues[0]);
								passwordLengthMax = VisualVoicemailUtils.getInstance().convertToInteger(fieldValues[1]);
							}
						}
						else if (fieldName.equals(FIELD_GATEWAY_URL) == true)
						{
							gatewayUrl = fieldValue;
						}
						else if (fieldName.equals(FIELD_DEVICE_TYPE) == true)
						{
							// FIELD_DEVICE_TYPE is the key declared in ExternalMessage, so the
							// device type is read here rather than in the base class.
							setDeviceType(MessageDeviceType.create(fieldValue));
						}
					}
				}
			}
		}
	}
	
	public Integer getCliDependentGreetingLength()
	{
		return cliDependentGreetingLength;
	}

	public String getGatewayUrl()
	{
		return gatewayUrl;
	}

	public Integer getGreetingLength()
	{
		return greetingLength;
	}

	public String getImapPassword()
	{
		return imapPassword;
	}

	public Integer getImapPort()
	{
		return imapPort;
	}

	public String getImapUser()
	{
		return imapUser;
	}

	public IpDeviceType getIpDeviceType()
	{
		return ipDeviceType;
	}

	public String getLanguages()
	{
		return languages;
	}

	public Integer getPasswordLengthMax()
	{
		return passwordLengthMax;
	}

	public Integer getPasswordLengthMin()
	{
		return passwordLengthMin;
	}

	public StatusProvisioningStatus getProvisioningStatus()
	{
		return provisioningStatus;
	}

	public StatusReturnCode getReturnCode()
	{
		return returnCode;
	}

	public String getServer()
	{
		return server;
	}

	public String getSmtpPassword()
	{
		return smtpPassword;
	}

	public Integer getSmtpPort()
	{
		return smtpPort;
	}

	public String getSmtpUser()
	{
		return smtpUser;
	}

	public Integer getVoiceSignatureLength()
	{
		return voiceSignatureLength;
	}
	
	/**
	 * A status and a return code are always required. Only NEW, READY and PROVISIONED also need
	 * the server, the IMAP port, user and password, and the two length values, which start at
	 * their defaults. SMTP fields, languages, password limits and the gateway URL are never
	 * checked.
	 */
	@Override
	public boolean isValid()
	{
		boolean isValid = (provisioningStatus != null) && (returnCode != null);
		
		if (isValid)
		{
			if ((provisioningStatus == StatusProvisioningStatus.NEW) ||
					(provisioningStatus == StatusProvisioningStatus.READY) ||
					(provisioningStatus == StatusProvisioningStatus.PROVISIONED))
			{
				isValid =	(server != null) &&
							(imapPort != null) &&
							(imapUser != null) &&
							(imapPassword != null) &&
							(greetingLength != null) &&
							(voiceSignatureLength != null);
			}
		}
		
		return isValid;
	}
	
	/**
	 * Copies each parsed field, plus the base class device type, into a new StatusConfig without
	 * checking isValid. ipDeviceType is not carried over, so callers that need it must read
	 * getIpDeviceType.
	 */
	public StatusConfig toStatusConfig()
	{
		StatusConfig result = new StatusConfig();
		
		result.setProvisioningStatus(provisioningStatus);
		result.setReturnCode(returnCode);
		result.setDeviceType(getDeviceType());
		result.setServer(server);
		result.setImapPort(imapPort);
		result.setImapUser(imapUser);
		result.setImapPassword(imapPassword);
		result.setSmtpPort(smtpPort);
		result.setSmtpUser(smtpUser);
		result.setSmtpPassword(smtpPassword);
		result.setLanguages(languages);
		result.setGreetingLength(greetingLength);
		result.setVoiceSignatureLength(voiceSignatureLength);
		result.setCliDependentGreetingLength(cliDependentGreetingLength);
		result.setPasswordLengthMin(passwordLengthMin);
		result.setPasswordLengthMax(passwordLengthMax);
		result.setGatewayUrl(gatewayUrl);
		
		return result;
	}
	
	/**
	 * Calls isValid on each use and appends the base class text with the raw message.
	 */
	@Override
	public String toString()
	{
		return "[" + "isValid=" + isValid() +
				"][provisioningStatus=" + provisioningStatus +
				"][returnCode=" + returnCode +
				"][server=" + server +
				"][imapPort=" + imapPort +
				"][imapUser=" + imapUser +
				"][ipDeviceType=" + ipDeviceType +
				"][imapPassword=" + imapPassword +
				"][smtpPort=" + smtpPort +
				"][smtpUser=" + smtpUser +
				"][smtpPassword=" + smtpPassword +
				"][languages=" + languages +
				"][greetingLength=" + greetingLength +
				"][voiceSignatureLength=" + voiceSignatureLength +
				"][cliDependentGreetingLength=" + cliDependentGreetingLength +
				"][passwordLengthMin=" + passwordLengthMin +
				"][passwordLengthMax=" + passwordLengthMax +
				"][gatewayUrl=" + gatewayUrl + "]" + super.toString();
	}

	/**
	 * All fields start null except the two lengths, so a field stays null when the text omits its
	 * key or gives it an empty value.
	 */
	private StatusProvisioningStatus provisioningStatus = null;
	private StatusReturnCode returnCode = null;
	private String server = null;
	private Integer imapPort = null;
	private String imapUser = null;
	/**
	 * Set only together with imapUser.
	 */
	private IpDeviceType ipDeviceType = null;
	private String imapPassword = null;
	private Integer smtpPort = null;
	private String smtpUser = null;
	private String smtpPassword = null;
	private String languages = null;
	private Integer greetingLength = DEFAULT_GREETING_LENGTH;
	private Integer voiceSignatureLength = DEFAULT_VOICE_SIGNATURE_LENGTH;
	private Integer cliDependentGreetingLength = null;
	private Integer passwordLengthMin = null;
	private Integer passwordLengthMax = null;
	private String gatewayUrl = null;
}
