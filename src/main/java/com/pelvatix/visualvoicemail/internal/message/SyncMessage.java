/*
 * Holds a sync notification from the service: an event type and, for a new message, its UID,
 * count, type, sender, deposit time and length. The constructor parses the key=value text through
 * ParseMessage and maps each known key onto a field. isValid then checks that the fields the event
 * needs are present.
 */
package com.pelvatix.visualvoicemail.internal.message;

import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.SyncEventType;
import com.pelvatix.visualvoicemail.internal.enums.SyncMessageType;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.util.Date;
import java.util.HashMap;

public class SyncMessage extends ExternalMessage
{
	private final static String FIELD_EVENT = "ev";
	private final static String FIELD_UID = "id";
	private final static String FIELD_COUNT = "c";
	private final static String FIELD_TYPE = "t";
	private final static String FIELD_SENDER = "s";
	private final static String FIELD_DATE_TIME = "dt";
	private final static String FIELD_LENGTH = "l";
	
	/**
	 * Unknown keys are ignored and empty values are skipped, leaving that field null. For example,
	 * "ev=x;id=42;l=15" sets eventType through SyncEventType.create, messageUid to 42L and
	 * messageLength to 15, and leaves the rest null.
	 */
	public SyncMessage(String p_message)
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
						if (fieldName.equals(FIELD_EVENT) == true)
						{
							eventType = SyncEventType.create(fieldValue);
						}
						else if (fieldName.equals(FIELD_UID) == true)
						{
							// The UID is parsed as a Long, unlike the other numeric fields.
							messageUid = VisualVoicemailUtils.getInstance().convertToLong(fieldValue);
						}
						else if (fieldName.equals(FIELD_COUNT) == true)
						{
							messageCount = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_TYPE) == true)
						{
							messageType = SyncMessageType.create(fieldValue);
						}
						else if (fieldName.equals(FIELD_SENDER) == true)
						{
							messageSender = fieldValue;
						}
						else if (fieldName.equals(FIELD_DATE_TIME) == true)
						{
							// A date that does not match "dd/MM/yyyy HH:mm Z" gives null, which
							// makes a NEW_MESSAGE invalid.
							depositDateTime = convertToDate(fieldValue);
						}
						else if (fieldName.equals(FIELD_LENGTH) == true)
						{
							messageLength = VisualVoicemailUtils.getInstance().convertToInteger(fieldValue);
						}
						else if (fieldName.equals(FIELD_DEVICE_TYPE) == true)
						{
							setDeviceType(MessageDeviceType.create(fieldValue));
						}
					}
				}
			}
		}
	}
	
	public Date getDepositDateTime()
	{
		return depositDateTime;
	}
	
	public SyncEventType getEventType()
	{
		return eventType;
	}
	
	public Integer getMessageCount()
	{
		return messageCount;
	}
	
	public Integer getMessageLength()
	{
		return messageLength;
	}

	public String getMessageSender()
	{
		return messageSender;
	}

	public SyncMessageType getMessageType()
	{
		return messageType;
	}

	public Long getMessageUid()
	{
		return messageUid;
	}
	
	/**
	 * A non-null event is valid by itself unless it is NEW_MESSAGE, which also needs UID, count,
	 * type, deposit time and length; the sender is optional and never checked.
	 */
	@Override
	public boolean isValid()
	{
		boolean isValid = eventType != null;
		
		if ((isValid == true) && (eventType == SyncEventType.NEW_MESSAGE))
		{
			isValid =	(messageUid != null) &&
			(messageCount != null) &&
			(messageType != null) &&
			(depositDateTime != null) &&
			(messageLength != null);
		}
		
		return isValid;
	}

	/**
	 * Evaluates isValid on each call and appends the base class text.
	 */
	@Override
	public String toString()
	{
		return "[" + "isValid=" + isValid() +
				"][eventType=" + eventType +
				"][messageUid=" + messageUid +
				"][messageCount=" + messageCount +
				"][messageType=" + messageType +
				"][messageSender=" + messageSender +
				"][depositDateTime=" + depositDateTime +
				"][messageLength=" + messageLength + "]" + super.toString();
	}

	/**
	 * Every field starts null and stays null when its key is absent or empty, which is what
	 * isValid tests.
	 */
	private SyncEventType eventType = null;
	private Long messageUid = null;
	private Integer messageCount = null;
	private SyncMessageType messageType = null;
	private String messageSender = null;
	private Date depositDateTime = null;
	private Integer messageLength = null;
}
