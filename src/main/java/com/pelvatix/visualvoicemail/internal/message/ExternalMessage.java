/*
 * Base for the key=value text messages the service sends: it keeps the raw text and the device
 * type, and gives subclasses two static helpers. A subclass constructor passes the raw text to
 * super, runs ParseMessage on it, maps the known keys onto its own fields and may call
 * setDeviceType; isValid then decides from those fields whether the message is usable.
 */
package com.pelvatix.visualvoicemail.internal.message;

import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public abstract class ExternalMessage
{
	protected final static String FIELD_DEVICE_TYPE = "dev_t";
	private static DateFormat DateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm Z", Locale.ENGLISH);
	
	public ExternalMessage(String p_rawMessage)
	{
		rawMessage = p_rawMessage;
	}
	
	/**
	 * Splits on ';' and then splits each pair on its first '=' only, so a value may itself contain
	 * '='. Pairs without '=' are dropped, and a repeated key keeps its last value; for example
	 * "a=1;b;c=x=y" gives {a=1, c=x=y}. Returns null, not an empty map, for null or empty input or
	 * when no pair has '='.
	 */
	protected static HashMap<String, String> ParseMessage(String p_input)
	{
		HashMap<String, String> messageFields = null;
		
		if ((p_input != null) && (!p_input.equals("")))
		{
			String[] pairs = p_input.split(";");			
			
			if ((pairs != null) && (pairs.length > 0))
			{
				for (String pair : pairs)
				{
					String[] keyValue = pair.split("=", 2);
					
					if ((keyValue != null) && (keyValue.length == 2))
					{
						if (messageFields == null)
						{
							messageFields = new HashMap<String, String>();
						}
						
						messageFields.put(keyValue[0], keyValue[1]);
					}
				}
			}
		}
		
		return messageFields;
	}
	
	/**
	 * Returns null for null input, or for text that does not parse with the shared "dd/MM/yyyy
	 * HH:mm Z" pattern, in which case the failure is logged.
	 */
	protected static Date convertToDate(String p_input)
	{
		Date result = null;
		
		if (p_input != null)
		{
			try
			{
				result = DateTimeFormat.parse(p_input);
				
			}
			catch (ParseException e)
			{
				Logger.getInstance().error("ExternalMessage::convertToDate: cannot convert " + p_input, e);
			}
		}
		
		return result;
	}
	
	public abstract boolean isValid();
	
	public MessageDeviceType getDeviceType()
	{
		return deviceType;
	}
	
	public String getRawMessage()
	{
		return rawMessage;
	}
	
	protected void setDeviceType(MessageDeviceType p_deviceType)
	{
		deviceType = p_deviceType;
	}

	@Override
	public String toString()
	{
		return "[" + "deviceType=" + deviceType +
				"][rawMessage=" + rawMessage + "]";
	}
	
	private String rawMessage = null;
	private MessageDeviceType deviceType = null;
}
