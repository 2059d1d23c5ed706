/*
 * Shared base for visual voicemail clients. It holds a fixed pool of ten worker threads, the
 * client's provisioning and client state, an attachment directory and the environment type. The
 * getProvisioningState overloads turn a status config or status message into a ProvisioningState
 * and return it without storing it. The two validate...Params methods return null when the input
 * passes and otherwise a ValidationStatus whose reason and subreason list every failed rule,
 * joined by ", ". validateClientState throws unless clientState is OK, and this class itself never
 * moves it off its initial UNKNOWN.
 */
package com.pelvatix.visualvoicemail.internal;

import com.pelvatix.visualvoicemail.api.enums.ClientState;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingKey;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.enums.IpDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.StatusProvisioningStatus;
import com.pelvatix.visualvoicemail.internal.enums.StatusReturnCode;
import com.pelvatix.visualvoicemail.internal.message.StatusMessage;
import com.pelvatix.visualvoicemail.internal.thread.NamedThreadFactory;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class VzVisualVoicemailClientBase {

	/**
	 * Both are built once in the constructor; the factory is given clientName + "-pool", so a null
	 * clientName yields "null-pool".
	 */
	protected ThreadFactory poolThreadFactory = null;
	protected ExecutorService pool = null;

	/**
	 * Read by isProvisioned; nothing in this class reassigns it, because the getProvisioningState
	 * overloads only return their result.
	 */
	protected ProvisioningState provisioningState = ProvisioningState.UNKNOWN;
	protected ClientState clientState = ClientState.UNKNOWN;

	/**
	 * Defaults to the empty string, which getAttachmentDirectory returns until other code assigns
	 * a path.
	 */
	protected String attachmentDirectory = "";

	// Environment Type
	protected EnvironmentType environmentType = null;

	/**
	 * Used in the thread factory name and as the prefix of every log line written here.
	 */
	private String clientName = null;

	/**
	 * The pool size is fixed at 10 threads, and the pool is created before environmentType is
	 * stored.
	 */
	protected VzVisualVoicemailClientBase (String clientName, EnvironmentType environmentType) {
		this.clientName = clientName;
		poolThreadFactory = new NamedThreadFactory(this.clientName +"-pool");

		// Create thread pool
		pool = Executors.newFixedThreadPool(10, poolThreadFactory);

		this.environmentType = environmentType;
	}

	public String getAttachmentDirectory() {
		return attachmentDirectory;
	}

	/**
	 * Derives the IP device type from the IMAP user before delegating, since StatusConfig supplies
	 * only the user string.
	 */
	protected ProvisioningState getProvisioningState(StatusConfig statusConfig) {
		return getProvisioningState(statusConfig.getReturnCode(), statusConfig.getProvisioningStatus(), statusConfig.getDeviceType(), IpDeviceType.createFromImapUser(statusConfig.getImapUser()));
	}

	/**
	 * The device check runs first and overrides the return code: PRIMARY_DESKPHONE with TYPE_33
	 * gives SERVICE_DISABLED even when the return code is SUCCESS and the status is READY. Any
	 * return code other than SUCCESS, SYSTEM_ERROR or SPECIAL_CIRCUMSTANCE, or SUCCESS with a null
	 * or unlisted status, falls through to UNKNOWN.
	 */
	protected ProvisioningState getProvisioningState(StatusReturnCode returnCode, StatusProvisioningStatus provisioningStatus, MessageDeviceType deviceType, IpDeviceType ipDeviceType) {
		ProvisioningState provisioningState = ProvisioningState.UNKNOWN;

		if (deviceType == null || !deviceType.canUseVisualVoicemail() || (deviceType == MessageDeviceType.PRIMARY_DESKPHONE && ipDeviceType == IpDeviceType.TYPE_33)) {
			provisioningState = ProvisioningState.SERVICE_DISABLED;
		} else if (returnCode == StatusReturnCode.SUCCESS) {
			if (provisioningStatus == StatusProvisioningStatus.READY) {
				provisioningState = ProvisioningState.PROVISIONED;
			} else if (provisioningStatus == StatusProvisioningStatus.BLOCKED) {
				provisioningState = ProvisioningState.SUBSCRIBER_BLOCKED;
			} else if (provisioningStatus == StatusProvisioningStatus.UNKNOWN || provisioningStatus == StatusProvisioningStatus.PROVISIONED) {
				provisioningState = ProvisioningState.SUBSCRIBER_UNKNOWN;
			} else if (provisioningStatus == StatusProvisioningStatus.NEW) {
				provisioningState = ProvisioningState.SUBSCRIBER_NEW;
			}
		} else if (returnCode == StatusReturnCode.SYSTEM_ERROR || returnCode == StatusReturnCode.SPECIAL_CIRCUMSTANCE) {
			provisioningState = ProvisioningState.ERROR;
		} 

		return provisioningState;
	}
	
	/**
	 * The message already carries a parsed IP device type, so no IMAP user conversion is needed
	 * here.
	 */
	protected ProvisioningState getProvisioningState(StatusMessage message) {
		return getProvisioningState(message.getReturnCode(), message.getProvisioningStatus(), message.getDeviceType(), message.getIpDeviceType()); 
	}
	
	protected boolean isProvisioned() {
		return provisioningState == ProvisioningState.PROVISIONED;
	}
	
	/**
	 * methodName appears only in the log line; the exception text carries just the current state
	 * value.
	 */
	protected void validateClientState(
		String methodName) 
		throws VzVisualVoicemailException {
		if (clientState != ClientState.OK) {
			Logger.getInstance().error("VzVisualVoicemail"+clientName+"::"+methodName+": Invalid Client State: " + clientState.getValue());
			throw new VzVisualVoicemailException("Invalid Client State: " + clientState.getValue());
		}
	}
	
	/**
	 * Every failed rule is appended, so the result can report several problems at once. Example:
	 * notBefore -1 and notAfter -5 give reason "notBeforeTimestampMillis invalid [-1],
	 * notAfterTimestampMillis invalid [-5]". Equal timestamps pass.
	 */
	protected ValidationStatus validateGetVoicemailMessagesParams(
		long notBeforeTimestampMillis, long notAfterTimestampMillis,  TimestampType orderByType, OrderByType orderByMethod) {

		String reason = "";
		String subreason = "";
		
		if (notBeforeTimestampMillis < 0) {
			reason = "notBeforeTimestampMillis invalid ["+notBeforeTimestampMillis+"]";
			subreason = "notBeforeTimestampMillis cannot be less than 0";
		}

		if (notAfterTimestampMillis < 0) {
			// Adds the ", " separator only when an earlier rule already failed, so single failures
			// carry no leading comma.
			if (!reason.equals("")) { reason = reason + ", "; }
			if (!subreason.equals("")) { subreason = subreason + ", "; }
			reason = reason + "notAfterTimestampMillis invalid ["+notAfterTimestampMillis+"]";
			subreason = subreason + "notAfterTimestampMillis cannot be less than 0";
		}

		// The order check runs only when both timestamps are non-negative, so it assigns rather
		// than appends; 200 and 100 fail here, while -1 and 100 do not reach it.
		if (reason.equals("") && notBeforeTimestampMillis > notAfterTimestampMillis) {
			reason = "notBeforeTimestampMillis/notAfterTimestampMillis invalid ["+notBeforeTimestampMillis+"/"+notAfterTimestampMillis+"]";
			subreason = "notBeforeTimestampMillis cannot be greater than notAfterTimestampMillis";
		}

		if (orderByType == null) {
			if (!reason.equals("")) { reason = reason + ", "; }
			if (!subreason.equals("")) { subreason = subreason + ", "; }
			// The messages name these parameters "timestampType" and "orderByType" rather than by
			// their parameter names.
			reason = reason + "timestampType invalid ["+orderByType+"]";
			subreason = subreason + "timestampType cannot be null";
		}

		if (orderByMethod == null) {
			if (!reason.equals("")) { reason = reason + ", "; }
			if (!subreason.equals("")) { subreason = subreason + ", "; }
			reason = reason + "orderByType invalid ["+orderByMethod+"]";
			subreason = subreason + "orderByType cannot be null";
		}
		
		ValidationStatus vs = null;
		if (!reason.equals("")) {
			vs = new ValidationStatus(reason, subreason);
		}

		return vs;
	}
	
	/**
	 * contentTypeOk gates the content type lookup and all file system checks, so those run only
	 * after content type, path, file and duration have each passed.
	 */
	protected ValidationStatus validateSetVoicemailNewGreetingActiveParams(
		GreetingType greetingType, HashMap<GreetingKey, String> greetingMap) {
		
		String reason = "";
		String subreason = "";
		
		// A null type gives subreason "Cannot be null"; the map checks below still run after this
		// failure.
		if (greetingType == null || greetingType == GreetingType.UNKNOWN || greetingType == GreetingType.PHONENUMBER) {
			reason = "greetingType invalid ["+greetingType+"]";
			subreason = "Cannot be "+greetingType;
		}
						
		if (greetingMap == null || greetingMap.size() == 0) {
			if (!reason.equals("")) { reason = reason + ", "; }
			if (!subreason.equals("")) { subreason = subreason + ", "; }
			reason = reason + "greetingMap invalid";
			subreason = subreason + "Cannot be null or empty";
		} else {			
			String contentType = greetingMap.get(GreetingKey.CONTENT_TYPE);
			boolean contentTypeOk = false;
			if (contentType == null || contentType.equals("")) {
				if (!reason.equals("")) { reason = reason + ", "; }
				if (!subreason.equals("")) { subreason = subreason + ", "; }
				reason = reason + "greetingMap invalid";
				subreason = subreason + "ContentType cannot be null or empty";
			} else {
				contentTypeOk = true;
			}
			
			String dataPath = greetingMap.get(GreetingKey.DATA_PATH);
			if (dataPath == null || dataPath.equals("")) {
				if (!reason.equals("")) { reason = reason + ", "; }
				if (!subreason.equals("")) { subreason = subreason + ", "; }
				reason = reason + "greetingMap invalid";
				subreason = subreason + "DataPath cannot be null or empty";
				// A failure here still lets the remaining map fields be checked and reported, but
				// it skips the file checks.
				contentTypeOk = false; // Don't process contentType if data path is invalid
			}
			
			String dataFile = greetingMap.get(GreetingKey.DATA_FILE);
			if (dataFile == null || dataFile.equals("")) {
				if (!reason.equals("")) { reason = reason + ", "; }
				if (!subreason.equals("")) { subreason = subreason + ", "; }
				reason = reason + "greetingMap invalid";
				subreason = subreason + "DataFile cannot be null or empty";
				contentTypeOk = false; // Don't process contentType if data file is invalid
			}
			
			String contentDuration = greetingMap.get(GreetingKey.CONTENT_DURATION);
			if (contentDuration == null || contentDuration.equals("")) {
				if (!reason.equals("")) { reason = reason + ", "; }
				if (!subreason.equals("")) { subreason = subreason + ", "; }
				reason = reason + "greetingMap invalid";
				subreason = subreason + "ContentDuration cannot be null or empty";
				contentTypeOk = false; // Don't process contentType if content duration is invalid
			} else {		
				
				// Convert to integer
				Integer duration = VisualVoicemailUtils.getInstance().convertToInteger(contentDuration);
				if (duration == null) {
					if (!reason.equals("")) { reason = reason + ", "; }
					if (!subreason.equals("")) { subreason = subreason + ", "; }
					reason = reason + "greetingMap invalid";
					subreason = subreason + "ContentDuration must be numeric";
					contentTypeOk = false;
				} else if (duration.intValue() <= 0) {
					if (!reason.equals("")) { reason = reason + ", "; }
					if (!subreason.equals("")) { subreason = subreason + ", "; }
					reason = reason + "greetingMap invalid";
					subreason = subreason + "ContentDuration must be > 0";
					contentTypeOk = false;
				} else {					
					// The server config is read only when the duration is numeric and positive;
					// the NAME type uses the name limit and every other type uses the custom
					// limit.
					HashMap<ServerConfigKey, String> serverConfigDetails = DbUtils.getInstance().getVoicemailServerConfig();
					
					// Check if the server limit has been exceeded
					String maxRecordTime = null;
					Integer maxRecordTimeI = null;
					if (serverConfigDetails != null && serverConfigDetails.size() > 0) {
						if (greetingType == GreetingType.NAME) {
							maxRecordTime = serverConfigDetails.get(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS);
						} else {
							maxRecordTime = serverConfigDetails.get(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS);
						}
						
						if (maxRecordTime != null) {
							maxRecordTimeI = VisualVoicemailUtils.getInstance().convertToInteger(maxRecordTime);
						}
					}					
					
					// No limit applies when the config is missing or empty, or when its value does
					// not convert. Example: a limit of 60 lets 60 pass, while 61 adds
					// "ContentDuration must be < 60".
					if (maxRecordTimeI != null && duration > maxRecordTimeI) {
						if (!reason.equals("")) { reason = reason + ", "; }
						if (!subreason.equals("")) { subreason = subreason + ", "; }
						reason = reason + "greetingMap invalid";
						subreason = subreason + "ContentDuration must be < "+maxRecordTimeI;
						contentTypeOk = false;
					}
				}
			}
			
			// A content type that is non-empty but unlisted is reported only when all the other
			// map fields passed.
			if (contentTypeOk) {
			
				boolean validContentTypeFound = false;
				
				// Check if ContentType is valid
				for (String validContentType : GreetingKey.ValidContentTypes) {
					if (validContentType.equals(contentType)) {
						validContentTypeFound = true;
						break;
					}
				}
				
				// If not, drop out
				if (!validContentTypeFound) {
					if (!reason.equals("")) { reason = reason + ", "; }
					if (!subreason.equals("")) { subreason = subreason + ", "; }
					reason = reason + "greetingMap invalid";
					subreason = subreason + "ContentType not valid";
				} else {
					boolean pathOk = false;
					boolean directoryOk = false;
					boolean fileOk = false;
					boolean isFileOk = false;
					
					// The flags record how far the nested checks got. A VzVisualVoicemailException
					// from FileUtils is swallowed and leaves the later flags false, so it is
					// reported below as the first stage that failed.
					try {
						// Check if the specified data source exists
						if (FileUtils.getInstance().existsDirectory(dataPath, false)) {
							
							pathOk = true;
							
							// Verify it is a directory 
							if (FileUtils.getInstance().isDirectory(dataPath)) {
								directoryOk = true;
							
								// Check if the specified file exists in the directory; continue with the path it was found in
								String foundPath = FileUtils.getInstance().findFile(dataPath, dataFile);
								Logger.getInstance().debug("VzVisualVoicemail"+ clientName + "::validateSetVoicemailNewGreetingActiveParams: foundPath = "+foundPath);
								if (foundPath != null) {
									// Later checks use the directory that findFile returned.
									// Example: dataPath "/g", found under "/g/sub", dataFile
									// "a.wav" gives "/g/sub/a.wav".
									dataPath = foundPath;
									fileOk = true;
								}
								// The full path is built even when the file was not found, but it
								// is used only when fileOk is true.
								dataFile = dataPath + File.separator + dataFile;
													
								Logger.getInstance().debug("VzVisualVoicemail"+ clientName + "::validateSetVoicemailNewGreetingActiveParams: existsDataFile = "+fileOk);
								if (fileOk) {
									// Verify that it is a file
									isFileOk = FileUtils.getInstance().isFile(dataFile);
								}
							}
						}
					} catch (VzVisualVoicemailException vvme) {}
					
					// Only the first failing stage is reported, in the order path exists, is a
					// directory, file exists, is a file.
					if (!pathOk) {
						if (!reason.equals("")) { reason = reason + ", "; }
						if (!subreason.equals("")) { subreason = subreason + ", "; }
						reason = reason + "greetingMap invalid";
						subreason = subreason + "DataPath does not exist";
					} else {
						// If DataPath does not exist, don't do any following test
						if (!directoryOk) {
							if (!reason.equals("")) { reason = reason + ", "; }
							if (!subreason.equals("")) { subreason = subreason + ", "; }
							reason = reason + "greetingMap invalid";
							subreason = subreason + "DataPath not a directory";
						} else {
							// If DataPath is not a directory, don't do any following test
							if (!fileOk) {
								if (!reason.equals("")) { reason = reason + ", "; }
								if (!subreason.equals("")) { subreason = subreason + ", "; }
								reason = reason + "greetingMap invalid";
								subreason = subreason + "DataFile does not exist";
							} else if (!isFileOk) {
								if (!reason.equals("")) { reason = reason + ", "; }
								if (!subreason.equals("")) { subreason = subreason + ", "; }
								reason = reason + "greetingMap invalid";
								subreason = subreason + "DataFile not a file";
							} else {
								// Check that the DataFile is not empty
								long fileSize = 0;
								try {
									fileSize = FileUtils.getInstance().size(dataFile);
								} catch(VzVisualVoicemailException vvme) {}
								
								if (fileSize == 0L) {
									if (!reason.equals("")) { reason = reason + ", "; }
									if (!subreason.equals("")) { subreason = subreason + ", "; }
									reason = reason + "greetingMap invalid";
									subreason = subreason + "DataFile size cannot be 0";
								}							
							}
						}
					}
				}
			}
		}
		
		// A null result means every rule passed; callers must check for null before reading the
		// fields.
		ValidationStatus vs = null;
		if (!reason.equals("")) {
			vs = new ValidationStatus(reason, subreason);
			
		}
		
		return vs;
	}
	
	/****************************************************************
	 * ValidationStatus
	 ****************************************************************/
	protected static class ValidationStatus {
		/**
		 * reason names the failing input with its value in brackets, and subreason states the rule
		 * it broke; both are public and can still be changed after construction.
		 */
		public String reason = "";
		public String subreason = "";
		
		public ValidationStatus(String reason, String subreason) {
			this.reason = reason;
			this.subreason = subreason;
		}
	}
	
}
