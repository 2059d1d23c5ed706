package com.pelvatix.visualvoicemail.internal.utils;

import com.sun.mail.iap.Response;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ConfigKey;
import com.pelvatix.visualvoicemail.api.enums.GreetingKey;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.StatusQueryKey;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MailDateFormat;

public class VisualVoicemailUtils {
	// Constants
	private static final String DEFAULT_CHARS = "abcdefghijklmnaoqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
	private static final int DEFAULT_LENGTH = 15;

	// Static variables
	private static VisualVoicemailUtils instance = null;
	private static Pattern IS_MDN_PATTERN = Pattern.compile("[0-9]{10}");
	private static SecureRandom rnd = new SecureRandom();

	// Data methods
	/**
	 * Default constructor.
	 */
	private VisualVoicemailUtils() {}

	/**
	 * Delete the instance.
	 */
	public static void deleteInstance() {
		// After this, the next getInstance call creates a new instance; callers holding the old
		// one keep using it.
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Generates a unique id based on the prefix parameter. This method uses the default length, characters,
	 * and timestamp for random number generation.
	 * 
	 * @param prefix - The prefix of the id (e.g. VM, VG, etc.)
	 * 
	 * @return A random string in the format: <prefix>_<timestamp>_<15 random characters>
	 */
	private String generateUniqueId(String prefix) {

		return generateUniqueId(prefix, 0, DEFAULT_LENGTH, DEFAULT_CHARS);
	}

	/**
	 * Generates a unique id based on the prefix parameter and the timestamp parameter. This method
	 * uses 15 characters for the random part of the number.
	 * 
	 * @param prefix - The prefix of the id (e.g. VM, VG, etc.)
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * 
	 * @return A random string in the format: <prefix>_<timestamp>_<15 random characters>
	 */
	private String generateUniqueId(String prefix, long timestamp) {

		return generateUniqueId(prefix, timestamp, DEFAULT_LENGTH, DEFAULT_CHARS);
	}

	/**
	 * Generates a unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @param prefix - The prefix of the id (e.g. VM, VG, etc.)
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * @param length - The number of random occurrences to add
	 * @param chars - The characters to use to generate the unique ID
	 * 
	 * @return A random string in the format: <prefix>_<timestamp>_<random chars>
	 */
	private String generateUniqueId(String prefix, long timestamp, int length, String chars) {
		StringBuilder generatedId = null;
		long curTimestamp = 0;
		String uniqueId = null;

		// Loop through the length creating the unique id
		generatedId = new StringBuilder(length);
		// A timestamp of 0 means "use the current time", so a caller can never place a literal 0
		// in an id.
		if (timestamp == 0) {
			curTimestamp = System.currentTimeMillis();
		} else {
			curTimestamp = timestamp;
		}
		// Each character is picked on its own with SecureRandom, so repeated characters are
		// possible and nothing guarantees two ids differ; uniqueness rests on the timestamp
		// together with the random part.
		for (int i = 0; i < length; i ++) {
		    generatedId.append(chars.charAt(rnd.nextInt(chars.length())));
		}

		// Build the final string
		uniqueId = prefix + "_" + curTimestamp + "_" + generatedId.toString();

		// Return the final value
		return uniqueId;
	}

	/**
	 * Generates a unique message id based on the suffix, timestamp, length, and characters parameter.
	 * 
	 * @param suffix - The suffix of the message id (i.e. "@msgid.example")
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * @param length - The number of random characters to add
	 * @param chars - The characters to use to generate the unique ID
	 * 
	 * @return A random string in the format: <<random chars>.<timestamp>@domain>
	 */
	private String generateUniqueMessageId(String suffix, long timestamp, int length, String chars) {
		StringBuilder generatedId = null;
		long curTimestamp = 0;
		String uniqueId = null;

		// Loop through the length creating the unique id
		generatedId = new StringBuilder(length);
		// Same timestamp rule as generateUniqueId: 0 means the current time.
		if (timestamp == 0) {
			curTimestamp = System.currentTimeMillis();
		} else {
			curTimestamp = timestamp;
		}
		for (int i = 0; i < length; i ++) {
		    generatedId.append(chars.charAt(rnd.nextInt(chars.length())));
		}

		// Build the final string
		uniqueId = "<" + generatedId.toString() + "." + curTimestamp + suffix + ">";

		// Return the final value
		return uniqueId;
	}

	/**
	 * Gets the content type without parameters from the content type passed into the function.
	 * 
	 * @param contentType - The content type to get the no parameter content type for.
	 * 
	 * @return The content type without parameters.
	 */
	private String getContentTypeNoParams(String contentType) {
		int posSemiColon = -1;

		// Check to see if we have a returned type
		if (contentType != null && !contentType.equals("")) {

			// Find the semi-colon position if it is there
			posSemiColon = contentType.indexOf(";");

			// Check to see if we found the position
			if (posSemiColon != -1) {

				// Get the text before the semi-colon (if there is anything else)
				contentType = contentType.substring(0, posSemiColon);
			}
		}

		// Return the content type
		return contentType;
	}

	/**
	 * Gets the singleton instance of the VisualVoicemailUtils class.
	 * 
	 * @return The singleton instance of the VisualVoicemailUtils class.
	 */
	public static synchronized VisualVoicemailUtils getInstance() {

		// Check for an existing instance
		if (instance == null) {
			instance = new VisualVoicemailUtils();
		}
		return instance;
	}

	/**
	 * Returns true if the content type passed in is a variation of an amr audio stream
	 * 
	 * @param contentType - The contentType to parse
	 * 
	 * @return true if the content type passed in is a variation of an amr audio stream
	 */
	private boolean isAmrAudio(String contentType) {
		// This is a prefix match, so types such as "audio/amr-wb" also count as AMR.
		return (contentType != null && contentType.startsWith("audio/amr"));
	}

	/**
	 * Returns true if the content type passed in is a variation of audio
	 * 
	 * @param contentType - The contentType to parse
	 * 
	 * @return true if the content type passed in is a variation of audio
	 */
	private boolean isAudio(String contentType) {
		// Any "audio/" type counts, and an AMR type always starts with that prefix too.
		return (isAmrAudio(contentType) || (contentType != null && contentType.startsWith("audio/")));
	}

	/**
	 * Normalize the MDN (removes the leading 1 or +1 if present).
	 * 
	 * @param mdn - The MDN to normalize.
	 * 
	 * @return The normalized string (see description).
	 */
	private String normalizeMdn(String mdn) {
		String mdnNorm = mdn;
		int afterChars = 0;

		// Check for various MDN inputs
		if (mdn.startsWith("+1") && mdn.length() == 12) {
			afterChars = 2;
		} else if (mdn.startsWith("1") && mdn.length() == 11) {
			afterChars = 1;
		}

		// Check the number of characters to remove from the MDN
		if (afterChars > 0) {
			mdnNorm = mdn.substring(afterChars);
		}

		// Return the MDN
		return mdnNorm;
	}

	// Method to simply test for class existence without causing any side issues (such as causing an exception to be logged)
	public boolean classExists(String className) {
		boolean classFound = false;
		ClassLoader classLoader = this.getClass().getClassLoader();
		
		// Look up the class without initializing it
		try {
			// Passing false for initialization means the class is only located and loaded, so its
			// static initializers do not run during the check.
			Class.forName(className, false, classLoader);
			classFound = true;
		} catch (ClassNotFoundException e) {
		}
		
		// Return the result
		return classFound;
	}	
	
	/**
	 * Safely converts a string to an integer without causing an exception. See this method for
	 * additional information.
	 * 
	 * @param numStr
	 * 
	 * @return The converted string or null if it cannot be converted.
	 */
	public Integer convertToInteger(String numStr) {
		return convertToInteger(numStr, null);
	
	}
	
	/**
	 * Safely converts a string to an integer without causing an exception. See this method for
	 * additional information.
	 * 
	 * @param numStr
	 * @param defVal
	 * 
	 * @return The converted string or defVal if it cannot be converted.
	 */
	public Integer convertToInteger(String numStr, Integer defVal) {
		Integer retVal = defVal;
	
		// Attempt to convert the string to a number
		try {
			// A null or non-numeric string throws NumberFormatException, which is logged, and
			// defVal is then returned unchanged, so null is a possible result when defVal is null.
			retVal = Integer.parseInt(numStr);
		} catch (NumberFormatException e) {
			Logger.getInstance().error("VisualVoicemailUtils::convertToInteger: cannot convert " + numStr, e);
		}
		
		// Return the value
		return retVal;
	}
	
	/**
	 * Safely converts a string to a long without causing an exception. See this method for
	 * additional information.
	 * 
	 * @param numStr
	 * 
	 * @return The converted string or null if it cannot be converted.
	 */
	public Long convertToLong(String numStr) {
		return convertToLong(numStr, null);
	
	}
	
	/**
	 * Safely converts a string to a long without causing an exception. See this method for
	 * additional information.
	 * 
	 * @param numStr
	 * @param defVal
	 * 
	 * @return The converted string or defVal if it cannot be converted.
	 */
	public Long convertToLong(String numStr, Long defVal) {
		Long retVal = defVal;
	
		// Attempt to convert the string to a number
		try {
			// Same rule as convertToInteger: on any unparsable or out-of-range value the error is
			// logged and defVal is returned.
			retVal = Long.parseLong(numStr);
		} catch (NumberFormatException e) {
			Logger.getInstance().error("VisualVoicemailUtils::convertToLong: cannot convert " + numStr, e);
		}
		
		// Return the value
		return retVal;
	}
	
	/**
	 * Generic method to create a specified object if the class exists (described in the parameters)
	 * 
	 * @param classNameSpace - The full class including it's namespace. 
	 * @param parameter - If not null, the single parameter
	 * 
	 * @return An object of the class created or null if it cannot be created
	 */
	@SuppressWarnings("unchecked")
	public Object createObject(String classNameSpace, Object parameter) {
		Object retVal = null;
		Class<Object> targClass = null;
		Constructor<Object> constructor = null;
		
		// Check to see if the class exists
		if (classExists(classNameSpace)) {
			
			// Attempt to create the class
			try {
				
				// Get the class object
				targClass = (Class<Object>) Class.forName(classNameSpace);
				
				// Check the parameter
				if (parameter != null) {
					
					// Get the specified constructor and create the object
					constructor = targClass.getDeclaredConstructor(Object.class);
					retVal = constructor.newInstance(parameter);
				} else {
					
					// Just create a default object
					retVal = targClass.newInstance();
				}
			} catch (InstantiationException | ClassNotFoundException | IllegalAccessException |
					 IllegalArgumentException | InvocationTargetException | NoSuchMethodException |
					 SecurityException e) {
				// Leave null
			}
		}
		
		// Return the object if specified
		return retVal;
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @return A random string for use as an attachment id. The format is: VA_<timestamp>_<15 random characters>
	 */
	public String generateUniqueAttachmentId() {

		return generateUniqueId("VA");
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * 
	 * @return A random string for use as an attachment id. The format is: VA_<timestamp>_<15 random characters>
	 */
	public String generateUniqueAttachmentId(long timestamp) {

		return generateUniqueId("VA", timestamp);
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @return A random string for use as an attachment boundary id. The format is: ----=_Part_<timestamp>_<16 random digits>
	 */
	public String generateUniqueBoundaryId() {

		return generateUniqueId("----=_Part", 0, 16, "1234567890");
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @return A random string for use as a greeting id. The format is: VG_<timestamp>_<15 random characters>
	 */
	public String generateUniqueGreetingId() {

		return generateUniqueId("VG");
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * 
	 * @return A random string for use as a greeting id. The format is: VG_<timestamp>_<15 random characters>
	 */
	public String generateUniqueGreetingId(long timestamp) {

		return generateUniqueId("VG", timestamp);
	}

	/**
	 * Generates a unique message id (i.e. "<random chars.timestamp@msgid.example>")
	 * 
	 * @return A random string for use as a message id. The format is: <<24 random characters>.<timestamp>@msgid.example>
	 */
	public String generateUniqueMessageId() {

		return generateUniqueMessageId("@msgid.example", 0, 24, "abcdefghijklmnopqrstuvwxyz1234567890");
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @return A random string for use as a task id. The format is: TK_<timestamp>_<15 random characters>
	 */
	public String generateUniqueTaskId() {

		return generateUniqueId("TK");
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * 
	 * @return A random string for use as a task id. The format is: TK_<timestamp>_<15 random characters>
	 */
	public String generateUniqueTaskId(long timestamp) {

		return generateUniqueId("TK", timestamp);
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @return A random string for use as an voicemail id. The format is: VM_<timestamp>_<15 random characters>
	 */
	public String generateUniqueVoicemailId() {

		return generateUniqueId("VM");
	}

	/**
	 * Generates a random utility unique id based on the prefix, timestamp, length, and characters parameter.
	 * 
	 * @param timestamp - The timestamp to use in the id (0 uses the current time)
	 * 
	 * @return A random string for use as an voicemail id. The format is: VM_<timestamp>_<15 random characters>
	 */
	public String generateUniqueVoicemailId(long timestamp) {

		return generateUniqueId("VM", timestamp);
	}
	
	/**
	 * Gets the file name suffix for an attachment based on content type. If the content type is not audio,
	 * "_Data.data" is returned; audio types get "_Audio" followed by the extension.
	 * 
	 * @param contentType - The content type to parse (can include parameters).
	 *
	 * @return The file name suffix (default "_Data.data").
	 */
	public String getFileExtension(String contentType) {
		String extension = "_Data.data";
		
		// Check to see if we have audio
		if (isAudio(contentType)) {
		
			// Check for the special case
			if (isAmrAudio(contentType)) {
				extension = "_Audio.amr";
			} else {
			
				// Standard audio stream, parse the content type to get the extension
				String extTemp = getContentTypeNoParams(contentType).substring(6);
				// A bare "audio/" leaves nothing after the prefix, so it falls back to a ".data"
				// extension instead of producing a name ending in a dot.
				if (!extTemp.equals("")) {
					extension = "_Audio." + extTemp;
				} else {
					extension = "_Audio.data";
				}
			}
		}

		// Return the extension
		return extension;
	}

	/**
	 * Parses the header date into a date object; the current date is used if it cannot be parsed.
	 *
	 * @param dateStr
	 */
	public Date getHeaderDate(String dateStr) {
		Date msgDate = null;
		
		// Attempt to parse the date string
		try {
			// Create a new date
			MailDateFormat fmtdate = new MailDateFormat();
			// Only a ParseException falls back to the current time; the parsed date keeps the zone
			// offset given in the header.
			msgDate = fmtdate.parse(dateStr);
		} catch (ParseException e) {
			msgDate = new Date();
		}
		
		// Return the date
		return msgDate;
	}

	/**
	 * Gets a date string in the proper format for the mime header.
	 * 
	 * @param msgDate
	 * 
	 * @return A string representing the format for the mime header.
	 */
	public String getHeaderDateStr(Date msgDate) {

		// Create the proper format
		MailDateFormat fmtdate = new MailDateFormat();
		// Headers are always written in GMT, whatever the default time zone of the device.
		fmtdate.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		// Return the formatted date
		return fmtdate.format(msgDate);
	}

	/**
	 * Method used to detect and Android environment.
	 * 
	 * @return true if this code is being executed from an Android environment; false otherwise.
	 */
	public boolean isAndroid() {
		boolean isAndroid = false;

		// Use reflection to test for android.app.Activity
		try {
			// This looks up an Android class with the default loader; a missing class simply
			// yields false.
			Class.forName("android.app.Activity");

			// Set the return value
			isAndroid = true;
		} catch (ClassNotFoundException e) {
		}

		// Return the result
		return isAndroid;
	}

	/**
	 * Normalize the MDN in the From or To header by removing the + (plus sign), the domain, and any leading 1.
	 * 
	 * @param fromTo
	 * 
	 * @return The normalized From or To header.
	 */
	public String normalizeFromTo(String fromTo) {
		String fromToNorm = fromTo;
		int foundPos = -1;
		
		// Check for the plus sign
		foundPos = fromToNorm.indexOf("+");
		if (foundPos != -1) {
			fromToNorm = fromToNorm.substring(foundPos + 1);
		}
		
		// Check for the domain in the header
		foundPos = fromToNorm.indexOf("@");
		if (foundPos != -1) {
			fromToNorm = fromToNorm.substring(0, foundPos);
		}
		
		// Check to see if we start with a 1 and is 11 digits
		if (fromToNorm.length() == 11 && fromToNorm.startsWith("1")) {
			fromToNorm = fromToNorm.substring(1);
		}

		// Return the normalized value
		return fromToNorm;
	}
	
	/**
	 * Generates an attachment concatenated list.
	 * 
	 * @param attachments - The attachments to concatenate.
	 * @param separator - The separator to use to separate each attachment
	 * 
	 * @return An attachment concatenated StringBuilder.
	 */
	public StringBuilder toAttachmentConcatStr(ArrayList<VzAttachment> attachments, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (attachments != null) {
			boolean firstAttachment = true;
			
			// We have attachments, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the attachments
			for (VzAttachment attachment:attachments) {
			
				// Check the separator in case the first attachment
				if (!firstAttachment) {
					outStr.append(separator);
				}
				
				// Add this attachment
				outStr.append(attachment.toDebugString());
				
				// Indicate the no longer in the first attachment
				firstAttachment = false;
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the attachment data
		return outStr;
	}
	
	/**
	 * Generates a ConfigKey concatenated list.
	 * 
	 * @param configKeys - The ConfigKey data to display.
	 * 
	 * @return A StringBuilder representing the ConfigKey data.
	 */
	public StringBuilder toConfigKeyConcatStr(HashMap<ConfigKey, Object> configKeys) {
		StringBuilder outStr = null;
	
		// Check the input
		if (configKeys != null) {
		
			// We have keys, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the keys
			for (ConfigKey curKey:configKeys.keySet()) {
			
				// Get the value
				Object keyVal = configKeys.get(curKey);
				
				// Add this key
				outStr.append("[");
				outStr.append(curKey);
				outStr.append("=");
				outStr.append(keyVal);
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the key data
		return outStr;
	}
	
	/**
	 * Generates a data status concatenated list.
	 * 
	 * @param dataStatusList - The data status objects to display.
	 * @param separator - The separator to use to separate each data status (voicemail, greeting, or attachment).
	 * 
	 * @return A data status concatenated StringBuilder.
	 */
	public StringBuilder toDataStatusConcatStr(ArrayList<DbUtils.DataStatus> dataStatusList, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (dataStatusList != null) {
			boolean firstDataStatus = true;
			
			// We have data status items, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the data status items
			for (DbUtils.DataStatus curItem:dataStatusList) {
			
				// Check to see if this is the first item
				if (!firstDataStatus) {
					outStr.append(separator);
				}
				
				// Mark we are not the first item
				firstDataStatus = false;
				
				// Add the voicemail information
				outStr.append("[");
				outStr.append("voicemailAdded=");
				outStr.append(curItem.voicemailAdded);
				outStr.append(",");
				outStr.append("voicemailDeleted=");
				outStr.append(curItem.voicemailDeleted);
				outStr.append(",");
				outStr.append("voicemailUpdated=");
				outStr.append(curItem.voicemailUpdated);
				if (curItem.voicemail != null) {
					outStr.append(",");
					outStr.append("voicemail=");
					outStr.append(curItem.voicemail.toDebugString());
				}
				
				// Add the greeting information
				outStr.append("]");
				outStr.append("[");
				outStr.append("greetingAdded=");
				outStr.append(curItem.greetingAdded);
				outStr.append(",");
				outStr.append("greetingDeleted=");
				outStr.append(curItem.greetingDeleted);
				outStr.append(",");
				outStr.append("greetingUpdated=");
				outStr.append(curItem.greetingUpdated);
				if (curItem.greeting != null) {
					outStr.append(",");
					outStr.append("greeting=");
					outStr.append(curItem.greeting.toDebugString());
				}
				
				// Add the attachment data
				outStr.append("]");
				outStr.append("[");
				outStr.append("attachmentAdded=");
				outStr.append(curItem.attachmentAdded);
				outStr.append(",");
				outStr.append("attachmentDeleted=");
				outStr.append(curItem.attachmentDeleted);
				outStr.append(",");
				outStr.append("attachmentUpdated=");
				outStr.append(curItem.attachmentUpdated);
				if (curItem.attachment != null) {
					outStr.append(",");
					outStr.append("attachment=");
					outStr.append(curItem.attachment.toDebugString());
				}
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the data status data
		return outStr;
	}
	
	/**
	 * Generates a greeting concatenated list.
	 * 
	 * @param greetings - The greetings to concatenate.
	 * @param separator - The separator to use to separate each greeting
	 * 
	 * @return A greeting concatenated StringBuilder.
	 */
	public StringBuilder toGreetingConcatStr(ArrayList<VzGreeting> greetings, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (greetings != null) {
			boolean firstGreeting = true;
			
			// We have greetings, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the greetings
			for (VzGreeting greeting:greetings) {
			
				// Check the separator in case the first greeting
				if (!firstGreeting) {
					outStr.append(separator);
				}
				
				// Add this greeting
				outStr.append(greeting.toDebugStringInternal());
				
				// Mark we are no longer in the first greeting
				firstGreeting = false;
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the greeting data
		return outStr;
	}
	
	/**
	 * Generates a GreetingKey concatenated list.
	 * 
	 * @param greetingKeys - The GreetingKey data to display.
	 * 
	 * @return A StringBuilder representing the GreetingKey data.
	 */
	public StringBuilder toGreetingKeyConcatStr(HashMap<GreetingKey, String> greetingKeys) {
		StringBuilder outStr = null;
	
		// Check the input
		if (greetingKeys != null) {
		
			// We have keys, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the keys
			for (GreetingKey curKey:greetingKeys.keySet()) {
			
				// Get the value
				Object keyVal = greetingKeys.get(curKey);
				
				// Add this key
				outStr.append("[");
				outStr.append(curKey);
				outStr.append("=");
				outStr.append(keyVal);
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the key data
		return outStr;
	}
	
	/**
	 * Generates a sorted list of greeting ids from the list passed in.
	 * 
	 * @param greetings - The greetings to get the ids for.
	 * 
	 * @return An arraylist of the greeting ids in the greeting list specified, or null if the list is null or empty.
	 */
	public ArrayList<Long> toGreetingUidList(ArrayList<VzGreeting> greetings) {
		ArrayList<Long> uidList = null;
		
		// Check the greetings
		if (greetings != null && greetings.size() > 0) {
		
			// Pre-allocate the unique id list
			uidList = new ArrayList<Long> (greetings.size());
			
			// Loop through the greeting list, adding all unique ids
			for (VzGreeting curGreeting:greetings) {
				uidList.add(curGreeting.getUid());
			}
			
			// Sort the unique id list
			Collections.sort(uidList);
		}
		return uidList;
	}

	/**
	 * Generates an IAttachment concatenated list.
	 * 
	 * @param attachments - The IAttachments to concatenate.
	 * @param separator - The separator to use to separate each attachment
	 * 
	 * @return An attachment concatenated StringBuilder.
	 */
	public StringBuilder toIAttachmentConcatStr(ArrayList<IVzAttachment> attachments, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (attachments != null) {
			boolean firstAttachment = true;
			
			// We have attachments, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the attachments
			for (IVzAttachment attachment:attachments) {
			
				// Check the separator in case the first attachment
				if (!firstAttachment) {
					outStr.append(separator);
				}
				
				// Add this attachment
				outStr.append(attachment.toDebugString());
				
				// Indicate the no longer in the first attachment
				firstAttachment = false;
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the attachment data
		return outStr;
	}
	
	/**
	 * Generates a greeting concatenated list.
	 * 
	 * @param greetings - The greetings to concatenate.
	 * @param separator - The separator to use to separate each greeting
	 * 
	 * @return A greeting concatenated StringBuilder.
	 */
	public StringBuilder toIGreetingConcatStr(ArrayList<IVzGreeting> greetings, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (greetings != null) {
			boolean firstGreeting = true;
			
			// We have greetings, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the greetings
			for (IVzGreeting greeting:greetings) {
			
				// Check the separator in case the first greeting
				if (!firstGreeting) {
					outStr.append(separator);
				}
				
				// Add this greeting
				outStr.append(greeting.toDebugString());
				
				// Mark we are no longer in the first greeting
				firstGreeting = false;
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the greeting data
		return outStr;
	}
	
	/**
	 * Generates a Voicemail concatenated list of IVoicemail objects.
	 * 
	 * @param voicemailList - The voicemails to concatenate.
	 * @param separator - The separator to use between messages
	 * 
	 * @return A Voicemail concatenated StringBuilder.
	 */
	public StringBuilder toIVoicemailConcatStr(ArrayList<IVzVoicemail> voicemailList, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (voicemailList != null) {
			boolean firstVoicemail = true;
			
			// We have voicemails, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the voicemails
			for (IVzVoicemail voicemail:voicemailList) {
			
				// Check the separator in case the first voicemail
				if (!firstVoicemail) {
					outStr.append(separator);
				}
				
				// Add this voicemail
				outStr.append(voicemail.toDebugString());
				
				// Indicate the no longer in the first voicemail
				firstVoicemail = false;
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the voicemail data
		return outStr;
	}
	
	/**
	 * Generates a Long concatenated list of objects.
	 * 
	 * @param longList - The long values to concatenate.
	 * @param separator - The separator to use between messages
	 * 
	 * @return A Long concatenated StringBuilder.
	 */
	public StringBuilder toLongConcatStr(ArrayList<Long> longList, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (longList != null) {
			boolean firstLong = true;
			
			// We have longs, set up the string builder
			outStr = new StringBuilder();
			
			// Loop through the longs
			for (Long curLong:longList) {
			
				// Check the separator in case the first long
				if (!firstLong) {
					outStr.append(separator);
				}
				
				// Add this long
				outStr.append(curLong);
				
				// Indicate the no longer in the first long
				firstLong = false;
			}
		}
		
		// Return the long data
		return outStr;
	}
	
	/**
	 * Generates a ServerConfigKey concatenated list.
	 * 
	 * @param configKeys - The ServerConfigKey data to display.
	 * 
	 * @return A StringBuilder representing the ServerConfigKey data.
	 */
	public StringBuilder toServerConfigKeyConcatStr(HashMap<ServerConfigKey, String> configKeys) {
		StringBuilder outStr = null;
	
		// Check the input
		if (configKeys != null) {
		
			// We have keys, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the keys
			for (ServerConfigKey curKey:configKeys.keySet()) {
			
				// Get the value
				Object keyVal = configKeys.get(curKey);
				
				// Add this key
				outStr.append("[");
				outStr.append(curKey);
				outStr.append("=");
				outStr.append(keyVal);
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the key data
		return outStr;
	}
	
	/**
	 * Generates a ServerQuota concatenated list.
	 * 
	 * @param quotas - The quota data to concatenate.
	 * 
	 * @return A ServerQuota concatenated StringBuilder.
	 */
	public StringBuilder toServerQuotaConcatStr(HashMap<ServerQuota, String> quotas) {
		StringBuilder outStr = null;
	
		// Check the input
		if (quotas != null) {
		
			// We have quotas, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the quota keys
			for (ServerQuota curKey:quotas.keySet()) {
			
				// Get the value
				Object keyVal = quotas.get(curKey);
				
				// Add this key
				outStr.append("[");
				outStr.append(curKey);
				outStr.append("=");
				outStr.append(keyVal);
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the quota
		return outStr;
	}
	
	/**
	 * Generates a ServerUsageKey concatenated list.
	 * 
	 * @param quotas - The usage data to concatenate.
	 * 
	 * @return A ServerUsageKey concatenated StringBuilder.
	 */
	public StringBuilder toServerUsageKeyConcatStr(HashMap<ServerUsageKey, Long> quotas) {
		StringBuilder outStr = null;
	
		// Check the input
		if (quotas != null) {
		
			// We have quotas, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the quota keys
			for (ServerUsageKey curKey:quotas.keySet()) {
			
				// Get the value
				Object keyVal = quotas.get(curKey);
				
				// Add this key
				outStr.append("[");
				outStr.append(curKey);
				outStr.append("=");
				outStr.append(keyVal);
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the quota
		return outStr;
	}
	
	/**
	 * Generates a StatusQueryKey concatenated list.
	 * 
	 * @param statusQueryKeys - The StatusQueryKey data to concatenate.
	 * 
	 * @return A StatusQueryKey concatenated StringBuilder.
	 */
	public StringBuilder toStatusQueryKeyConcatStr(HashMap<StatusQueryKey, String> statusQueryKeys) {
		StringBuilder outStr = null;
	
		// Check the input
		if (statusQueryKeys != null) {
		
			// We have statusQueryKeys, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the statusQueryKeys keys
			for (StatusQueryKey curKey:statusQueryKeys.keySet()) {
			
				// Get the value
				Object keyVal = statusQueryKeys.get(curKey);
				
				// Add this key
				outStr.append("[");
				outStr.append(curKey);
				outStr.append("=");
				outStr.append(keyVal);
				outStr.append("]");
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the statusQueryKeys
		return outStr;
	}
	
	/**
	 * Generates a formatted String from the response passed in, with carriage returns and linefeeds escaped.
	 * If the needle is specified and found, the output is cut off after the needle and "..." is appended.
	 * 
	 * @param response - The response to write in string format
	 * @param txtNeedle - Optional string to search for and if found store the text until this is found
	 * 
	 * @return The formatted String object, or null if the response is null.
	 */
	public StringBuilder toString(Response response, String txtNeedle) {
		StringBuilder outStr = null;

		// Check the response (make sure there is data)
		if (response != null) {
			int foundPos = -1;
			String encTemp = null;
			String newdata = null;
			
			// Set up the string builder
			outStr = new StringBuilder();
			String data = response.toString();
			
			// Check to see if there is optional text to scan for
			if (txtNeedle != null) {
				
				// Check for the optional text
				foundPos = data.indexOf(txtNeedle);
				if (foundPos != -1) {
					
					// Return the text up to the found position
					encTemp = data.substring(0, foundPos + txtNeedle.length());
					// Carriage returns are escaped before linefeeds; both are shown as the two
					// characters backslash r and backslash n so the result stays on one log line.
					encTemp = encTemp.replace("\r", "\\r");
					encTemp = encTemp.replace("\n", "\\n");
					newdata = encTemp + "...";
				} else {
				
					// Not found? Replace carriage return and linefeeds in the whole text
					encTemp = data.replace("\r", "\\r");
					newdata = encTemp.replace("\n", "\\n");
				}
			} else {
			
				// Replace carriage return and linefeeds in the whole text
				encTemp = data.replace("\r", "\\r");
				newdata = encTemp.replace("\n", "\\n");
			}
			
			// Add the found data to the output
			outStr.append(newdata);
		}
		
		// Return the formatted string
		return outStr;
	}
	
	/**
	 * Generates a String concatenated list of objects.
	 * 
	 * @param strList - The string values to concatenate.
	 * @param separator - The separator to use between messages
	 * 
	 * @return A String concatenated StringBuilder.
	 */
	public StringBuilder toStringConcatStr(ArrayList<String> strList, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (strList != null) {
			boolean firstString = true;
			
			// We have strings, set up the string builder
			outStr = new StringBuilder();
			
			// Loop through the strings
			for (String curString:strList) {
			
				// Check the separator in case the first string
				if (!firstString) {
					outStr.append(separator);
				}
				
				// Add this string
				outStr.append(curString);
				
				// Indicate the no longer in the first string
				firstString = false;
			}
		}
		
		// Return the string data
		return outStr;
		
	}
	
	/**
	 * Generates a Voicemail concatenated list.
	 * 
	 * @param voicemailList - The voicemails to concatenate.
	 * @param separator - The separator to use between messages
	 * 
	 * @return A Voicemail concatenated StringBuilder.
	 */
	public StringBuilder toVoicemailConcatStr(ArrayList<VzVoicemail> voicemailList, String separator) {
		StringBuilder outStr = null;
	
		// Check the input
		if (voicemailList != null) {
			boolean firstVoicemail = true;
			
			// We have voicemails, set up the string builder
			outStr = new StringBuilder("{");
			
			// Loop through the voicemails
			for (VzVoicemail voicemail:voicemailList) {
			
				// Check the separator in case the first voicemail
				if (!firstVoicemail) {
					outStr.append(separator);
				}
				
				// Add this voicemail
				outStr.append(voicemail.toDebugStringInternal());
				
				// Indicate the no longer in the first voicemail
				firstVoicemail = false;
			}
			
			// Close the string
			outStr.append("}");
		} else {
			outStr = new StringBuilder("<empty>");
		}
		
		// Return the voicemail data
		return outStr;
	}

	/**
	 * Generates a sorted list of voicemail ids from the list passed in.
	 * 
	 * @param voicemails - The voicemails to get the ids for.
	 * 
	 * @return An arraylist of the voicemail ids in the voicemail list specified, or null if the list is null or empty.
	 */
	public ArrayList<Long> toVoicemailUidList(ArrayList<VzVoicemail> voicemails) {
		ArrayList<Long> uidList = null;
		
		// Check the voicemails
		if (voicemails != null && voicemails.size() > 0) {
		
			// Pre-allocate the unique id list
			uidList = new ArrayList<Long> (voicemails.size());
			
			// Loop through the voicemail list, adding all unique ids
			for (VzVoicemail curVoicemail:voicemails) {
				uidList.add(curVoicemail.getUid());
			}
			
			// Sort the unique id list
			Collections.sort(uidList);
		}
		return uidList;
	}

	/**
	 * Validate the MDN passed into the function to make sure it is valid. The method returns an error
	 * string or null (for a valid MDN).
	 * 
	 * @param mdn - The mdn to validate
	 * 
	 * @return An error string or null (for a valid MDN).
	 */
	public String validateMdn(String mdn) {
		String errStr = null;
		
		// Check for null or the empty string
		if (mdn == null) {
			errStr = "Cannot be null";
		} else if (mdn.equals("")) {
			errStr = "Cannot be the empty string";
		} else {
		
			// Normalize the MDN
			String mdnNorm = normalizeMdn(mdn);
		
			// Check for exactly 10 digits
			Matcher isMdnMatcher = IS_MDN_PATTERN.matcher(mdnNorm);
			if (!isMdnMatcher.matches()) {
				errStr = "Must be either 10 digits, 11 digits prefixed by 1, or 11 digits prefixed by +1";
			}
		}
		
		// Return the error string
		return errStr;
	}
	
}
