/*
 * Implements the public visual voicemail client as a single process-wide instance. The constructor
 * reads a config map, sets up the logging, database, file, IMAP and properties back ends, opens
 * the database and records the resulting client state. Each public Async method checks client
 * state, and where needed provisioning state and parameters, on the caller's thread, so bad input
 * throws at once. The real work then runs as a Callable on the inherited pool, and failures there
 * reach the caller through Future.get. Server operations go to the ImapConnectionManager
 * singleton, either queued (submit variants) or awaited with a per-ApiId timeout, and the trigger
 * methods pass results to listeners through the helper.
 */
package com.pelvatix.visualvoicemail.internal;

import com.pelvatix.visualvoicemail.api.IVzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientState;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.ConfigKey;
import com.pelvatix.visualvoicemail.api.enums.DefaultDbImplType;
import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingKey;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.MessagePayloadType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.StatusQueryKey;
import com.pelvatix.visualvoicemail.api.enums.SynchType;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;
import com.pelvatix.visualvoicemail.api.events.ILogging;
import com.pelvatix.visualvoicemail.api.events.IProvisioning;
import com.pelvatix.visualvoicemail.api.events.IVoicemailManagement;
import com.pelvatix.visualvoicemail.api.events.IVoicemailServerConnection;
import com.pelvatix.visualvoicemail.api.events.IncomingMessageAsyncResult;
import com.pelvatix.visualvoicemail.api.events.ProvisioningEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementAttachmentEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementGreetingEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementMessageEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailServerConnectionEventArgs;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.enums.ApiId;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.SyncEventType;
import com.pelvatix.visualvoicemail.internal.imap.ImapConnectionManager;
import com.pelvatix.visualvoicemail.internal.message.ExternalMessage;
import com.pelvatix.visualvoicemail.internal.message.StatusMessage;
import com.pelvatix.visualvoicemail.internal.message.SyncMessage;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.ExternalMessageUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.ImapUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.PropsUtils;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The constructor is private, so the synchronized getInstance overloads are the only way to build
 * the client and deleteInstance the only way to drop it; provisioningState, clientState,
 * environmentType, attachmentDirectory and pool come from the base class and are shared by caller
 * threads and pool tasks.
 */
public class VzVisualVoicemailClient extends VzVisualVoicemailClientBase implements IVzVisualVoicemailClient  {
	
	/**
	 * Passed unchanged both to the base constructor and to the helper.
	 */
	private static final String CLIENT_NAME = "Client";
	/**
	 * Set by the first getInstance call and cleared by deleteInstance; while it is non-null, later
	 * getInstance calls return it and ignore any config map they are given.
	 */
	private static VzVisualVoicemailClient instance = null;
	
	/**
	 * Receives listener registrations and every event args object built by the trigger methods; it
	 * is assigned only after initConfigMap has returned in the constructor.
	 */
	private VzVisualVoicemailClientHelper helper = null;
	/**
	 * Raw CERT_PINS value from the config map; it stays empty when the key is absent or its value
	 * is not a String, and then no pins are handed on.
	 */
	private String pins = "";
	/**
	 * Pins parsed from pins by splitting on ';'. As a Set it drops repeats, so 'a;b;a' gives two
	 * entries. It is filled only when the database opened successfully.
	 */
	private Set<String> certPins = new HashSet<>();
	
	/**
	 * Builds the instance with PRODUCTION as the base environment, which initConfigMap may then
	 * replace from ENVIRONMENT_TYPE. With a null map, which is what the no-argument getInstance
	 * passes, no back end is created and the database is not opened.
	 */
	private VzVisualVoicemailClient(HashMap<ConfigKey, Object> configMap) {
		super(CLIENT_NAME, EnvironmentType.PRODUCTION);
		
		Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :ctor:", System.currentTimeMillis());
		// Config is processed first; the helper is created only after every back end and the
		// database have been set up.
		initConfigMap(configMap);
		helper = new VzVisualVoicemailClientHelper(CLIENT_NAME);
	}
	
	/**
	 * Tears down the current instance and does nothing when none exists. Clearing instance at the
	 * end lets the next getInstance build a fresh client and run initConfigMap again with its map.
	 */
	public static void deleteInstance() {
		if (instance != null) {
			// shutdownNow removes queued tasks and interrupts running ones before the database
			// they use is closed.
			instance.pool.shutdownNow();
			
			// Closed after the pool stops, so queued tasks are removed before the database goes
			// away.
			DbUtils.getInstance().closeDb();
			
			// Removes the default logging listeners that initConfigMap registered when
			// LOGGING_IMPL was given.
			Logger.getInstance().unregisterDefaultLoggingEvents();
			
			instance = null;
		}
	}
	
	/**
	 * Shared body of deleteVoicemailGreetingAsync and submitDeleteVoicemailGreetingAsync, where
	 * api selects the variant. Client state, provisioning and a non-empty id are checked on the
	 * caller's thread and throw directly. The greeting lookup and the server call run in the pool
	 * task, whose exceptions reach the caller as ExecutionException from the returned Future. An
	 * api value matching neither branch yields FALSE.
	 */
	private Future<Boolean> deleteVoicemailGreetingInternalAsync(final String voicemailGreetingId, 
			final ApiId api) throws VzVisualVoicemailException {
		// The call is logged before any check, so rejected calls still leave an info entry.
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": voicemailGreetingId = " + voicemailGreetingId);
		validateClientState(api.toString());
		
		// Fails fast when not provisioned; the exception's subreason is the current
		// provisioningState's toString.
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		// Both null and "" are rejected here. Any other string passes and only fails later, inside
		// the task, if no greeting has that id.
		if ((voicemailGreetingId == null) || voicemailGreetingId.equals("")) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter validation error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Cannot be null or empty");
			throw new VzVisualVoicemailException("Parameter validation error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Cannot be null or empty");
		}
		
		// The returned Future completes with the task's Boolean or fails with whatever exception
		// the task throws.
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws VzVisualVoicemailException {
				// Starts as FALSE, so an interrupted wait or an api matching neither branch
				// returns FALSE.
				Boolean ret = Boolean.FALSE;
					
				// The internal record supplies the greeting's type and server uid. A missing row
				// throws inside the task, so the caller sees it wrapped in an ExecutionException.
				VzGreeting greeting = DbUtils.getInstance().getVoicemailGreetingInternal(voicemailGreetingId);
				if (greeting == null) { 
					Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter verification error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Greeting not found");
					throw new VzVisualVoicemailException("Parameter verification error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Greeting not found");
				}
					
				// PHONENUMBER greetings are refused before any server request is made.
				if (greeting.getType() == GreetingType.PHONENUMBER) {
					Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter verification error, voicemailGreetingId invalid [" + voicemailGreetingId + "], GreetingType PhoneNumber cannot be deleted");
					throw new VzVisualVoicemailException("Parameter verification error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "GreetingType PhoneNumber cannot be deleted");
				}
							
				// Submit variant: queues the delete by uid and reports TRUE at once, without
				// waiting for the server's outcome.
				if (api == ApiId.SUBMIT_DELETE_VOICEMAIL_GREETING_ASYNC) {
					ImapConnectionManager.getInstance().submitDeleteGreetingAsync(greeting.getUid());
					ret = Boolean.TRUE;
					
				} else if (api == ApiId.DELETE_VOICEMAIL_GREETING_ASYNC) {
					// Blocking variant: this pool thread waits on the manager's Future, for at
					// most this ApiId's timeout in seconds.
					Future<Boolean> retFuture = ImapConnectionManager.getInstance().deleteGreetingAsync(greeting.getUid());
					
					try {
						// The Boolean produced by the IMAP task becomes this task's result.
						ret = retFuture.get(api.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						//restore the interrupted status
						Thread.currentThread().interrupt();
					} catch (ExecutionException e) {
						// Builds a reason from the wrapper and its cause without repeating text.
						// Outer 'java.io.IOException: reset' with cause message 'reset' stays
						// unchanged, because it already contains it. Outer 'failed' with cause
						// 'reset' gives 'failed: reset'. A null outer message gives just 'reset',
						// and the reason stays null when both messages are null.
						String reason = null;
						if (e.getMessage() != null) {
							reason = e.getMessage();
						}
						if (e.getCause() != null) {
							e.getCause().printStackTrace();
							if (e.getCause().getMessage() != null) {
								if (reason != null) {
									String tmpReason = e.getCause().getMessage();
									if (!reason.contains(tmpReason)) {
										reason = reason + ": " + tmpReason;
									}
								} else {
									reason = e.getCause().getMessage();
								}
							}
						}
						// Rethrown as a VzVisualVoicemailException, which the caller then receives
						// wrapped by this pool task's own Future.
						Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Execution error, Exception during IMAP request, " + reason, e);
						throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
					} catch (TimeoutException e) {
						//cancel the task
						retFuture.cancel(true);
						// The manager's Future has just been cancelled with interruption, so the
						// IMAP work is asked to stop. The subreason reports the configured limit,
						// for example 'Timeout after 30 secs' when the ApiId allows 30 seconds.
						Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Timeout error, Timeout waiting for IMAP request", e);
						throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + api.getFutureResultTimeoutSecs() + " secs");
					}					
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Shared body of deleteVoicemailMessageAsync and submitDeleteVoicemailMessageAsync. It uses
	 * the same split as the greeting delete: caller-thread checks of client state, provisioning
	 * and id, then a pool task that finds the message and either queues the server delete or waits
	 * for it. There is no type restriction here, so any stored message can be deleted.
	 */
	private Future<Boolean> deleteVoicemailMessageInternalAsync(final String voicemailMessageId, 
			final ApiId api) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": voicemailMessageId = " + voicemailMessageId);
		validateClientState(api.toString());
		
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		//validate the parameters
		if ((voicemailMessageId == null) || voicemailMessageId.equals("")) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter validation error, voicemailMessageId invalid [" + voicemailMessageId + "], Cannot be null or empty");
			throw new VzVisualVoicemailException("Parameter validation error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Cannot be null or empty");
		}
		 
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws VzVisualVoicemailException {
				// Stays FALSE unless one of the two api branches sets it.
				Boolean ret = Boolean.FALSE;
					
				// The lookup uses the caller's id, while the server operation is addressed by this
				// row's uid. A message not yet in the database therefore cannot be deleted.
				VzVoicemail vm = DbUtils.getInstance().getVoicemailMessageInternal(voicemailMessageId);
				if (vm == null) { 
					Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter verification error, voicemailMessageId invalid [" + voicemailMessageId + "], Voicemail message not found");
					throw new VzVisualVoicemailException("Parameter verification error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Voicemail message not found");
				}
								
				// ret is set before queueing; if submitDeleteVoicemailAsync throws, the task fails
				// and this TRUE is never returned.
				if (api == ApiId.SUBMIT_DELETE_VOICEMAIL_MESSAGE_ASYNC) {
					ret = Boolean.TRUE;
					ImapConnectionManager.getInstance().submitDeleteVoicemailAsync(vm.getUid());
					
				} else if (api == ApiId.DELETE_VOICEMAIL_MESSAGE_ASYNC) {
					// Blocking variant: waits on the manager for at most
					// DELETE_VOICEMAIL_MESSAGE_ASYNC's timeout.
					Future<Boolean> retFuture = ImapConnectionManager.getInstance().deleteVoicemailAsync(vm.getUid());
					
					try {
						ret = retFuture.get(api.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						//restore the interrupted status
						Thread.currentThread().interrupt();
					} catch (ExecutionException e) {
						// Same reason merging as the greeting delete: the cause's message is
						// appended only when the wrapper's message does not already contain it.
						String reason = null;
						if (e.getMessage() != null) {
							reason = e.getMessage();
						}
						if (e.getCause() != null) {
							e.getCause().printStackTrace();
							if (e.getCause().getMessage() != null) {
								if (reason != null) {
									String tmpReason = e.getCause().getMessage();
									if (!reason.contains(tmpReason)) {
										reason = reason + ": " + tmpReason;
									}
								} else {
									reason = e.getCause().getMessage();
								}
							}
						}
						Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Execution error, Exception during IMAP request, " + reason, e);
						throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
					} catch (TimeoutException e) {
						//cancel the task
						retFuture.cancel(true);
						// Logged only after the manager's Future was cancelled; the subreason
						// gives the limit in seconds.
						Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Timeout error, Timeout waiting for IMAP request", e);
						throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + api.getFutureResultTimeoutSecs() + " secs");
					}					
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Builds the client with a null config map, which skips all back-end setup. Both overloads are
	 * static synchronized, so they share the class lock and two threads cannot both construct an
	 * instance.
	 */
	public synchronized static VzVisualVoicemailClient getInstance() {
		if (instance == null) {
			instance = new VzVisualVoicemailClient(null);
		}
		return instance;
	}
	
	/**
	 * The map is used only by the call that creates the instance. Once an instance exists, from
	 * either overload, a later map is ignored until deleteInstance clears it.
	 */
	public synchronized static VzVisualVoicemailClient getInstance(HashMap<ConfigKey, Object> configMap) {
		if (instance == null) {
			instance = new VzVisualVoicemailClient(configMap);
		}
		return instance;
	}
	
	/**
	 * Applies the config map in two phases. The loop only copies values into locals and fields.
	 * Afterwards the back ends are created in a fixed order: logging, database impl, file impl,
	 * IMAP impl, the attachment directory check, and properties impl. Finally the database is
	 * opened, and clientState becomes OK or DB_ENCRYPTION_ERROR depending on createDb. A null map
	 * changes nothing.
	 */
	private void initConfigMap(HashMap<ConfigKey, Object> configMap) {
		if (configMap != null) {
			// Checked once; it picks ANDROID or JAVA for the file, IMAP and properties back ends
			// below.
			boolean isAndroid = VisualVoicemailUtils.getInstance().isAndroid();
			// Passed to every logStartup call made during this setup.
			long startTime = System.currentTimeMillis();
			
			//config params, set some defaults
			LogLevel loggingLevel = null;
			DefaultImplType loggingImpl = null;
			DefaultDbImplType dbImpl = null;
			Object implContext = null;
			String dbDirectory = null;
			// Stays as initialised when CRYPTO_KEY is absent or not a String; the same value later
			// goes to FileUtils.init and to createDb.
			String crypto = "";
			// Set only when DB_BOOTSTRAP_ON_START holds an Integer equal to 27; it is then passed
			// to ImapUtils.CreateDefaultImpl.
			boolean dbBootstrapOnStart = false;
			
			// HashMap key order is unspecified, but each key writes only its own variable, so the
			// result does not depend on that order.
			Iterator<ConfigKey> iterator = configMap.keySet().iterator();
			ConfigKey key = null;
			Object value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = configMap.get(key);
				//process

				if (key == ConfigKey.CRYPTO_KEY) {
					// Only CRYPTO_KEY has its value masked in the startup log; every other value
					// is logged through its toString.
					Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
							+ " = ****** ", startTime);
				} else {
					Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
							+ " = " + value, startTime);
				}
				
				// A value of the wrong type, including null, falls back to PRODUCTION.
				if (key == ConfigKey.ENVIRONMENT_TYPE) {
					//verify
					if (value instanceof EnvironmentType) {
						environmentType = (EnvironmentType) value;
					} else {
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
								+ "." + value + ": Not of type EnvironmentType, defaulting to Production",
								startTime);
						environmentType = EnvironmentType.PRODUCTION;
					}
				} else if (key == ConfigKey.CERT_PINS) {
					// A non-String value is only logged, so pins keeps its initial value and no
					// pins are parsed later.
					if (value instanceof String) {
						pins = (String) value;			
					} else {
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
								+ "." + value + ": Cannot use cert pins, not of type String",
								startTime);
					}
				} else if (key == ConfigKey.ATTACHMENT_DIRECTORY) {
					// A non-String value leaves attachmentDirectory as the base class set it; the
					// directory is checked after the loop.
					if (value instanceof String) {
						attachmentDirectory = (String) value;			
					} else {
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
								+ "." + value + ": Cannot use directory, not of type String",
								startTime);
					}
				} else if (key == ConfigKey.DB_DIRECTORY) {
					// dbDirectory stays null when absent or not a String and is passed to createDb
					// as it is.
					if (value instanceof String) {
						dbDirectory = (String) value;			
					} else {
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
								+ "." + value + ": Cannot use directory, not of type String",
								startTime);
					}
				} else if (key == ConfigKey.DB_BOOTSTRAP_ON_START) {
					// Only an Integer passes the check; a Long or String with the same digits
					// leaves the flag false.
					if ((value instanceof Integer) && ((Integer) value).intValue() == 27) {
						dbBootstrapOnStart = true;	
					}
					
					Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
							+ "." + value + ": Ignored, not supported for Real mode",
							startTime);					
				} else if (key == ConfigKey.LOGGING_IMPL) {
					//verify
					if (value instanceof DefaultImplType) {
						loggingImpl = (DefaultImplType) value;
					} else {
						// A wrong-typed or null value falls back to ANDROID instead of being
						// skipped.
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
								+ "." + value + ": Cannot use implementation class, not of type DefaultImplType, defaulting to Android",
								startTime);
						loggingImpl = DefaultImplType.ANDROID;
					}					
				} else if (key == ConfigKey.DB_IMPL) {
					//verify
					if (value instanceof DefaultDbImplType) {
						dbImpl = (DefaultDbImplType) value;
					} else {
						// Same ANDROID fallback as the logging impl; a missing key is defaulted
						// after the loop.
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " + key.toString() 
								+ "." + value + ": Cannot use implementation class, not of type DefaultDbImplType, defaulting to Android",
								startTime);
						dbImpl = DefaultDbImplType.ANDROID;
					}
				} else if (key == ConfigKey.IMPL_CONTEXT) {
					// Any object is accepted without a type check and handed to each back end's
					// createDefaultImpl.
					implContext = value;
				} else if (key == ConfigKey.LOG_LEVEL) {
					// A wrong-typed level is ignored silently, leaving the Logger's current level
					// in place.
					if (value instanceof LogLevel) {
						loggingLevel = (LogLevel) value;
					}
				} else if (key == ConfigKey.CRYPTO_KEY) {
					// A wrong-typed crypto key is ignored without a warning.
					if (value instanceof String) {
						crypto = (String) value;			
					}
				}
			}
			
			// Applied only when LOG_LEVEL held a LogLevel.
			if (loggingLevel != null) {
				Logger.getInstance().setLoggingLevel(loggingLevel);
			}
			
			// Default logging listeners are registered only when LOGGING_IMPL was present; a
			// failed registration is logged and startup continues.
			if (loggingImpl != null) {
				try {
					Logger.getInstance().registerDefaultLoggingEvents(loggingImpl);
				} catch (VzVisualVoicemailException vvme) {
					Logger.getInstance().logStartup(LogLevel.ERROR, 
							"VzVisualVoicemailClient::initConfigMap: " 
							+ ConfigKey.LOGGING_IMPL.toString() + "." + loggingImpl.toString() 
							+ ": Exception cuaght: " + vvme.getMessage(),
							startTime, vvme);
				}
			}
			
			//some param defaults
			if (dbImpl == null) {
				// A missing DB_IMPL defaults to ANDROID, and MEMORY is also replaced by ANDROID
				// for this REAL client; any other value is used as given.
				Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
						+ ConfigKey.DB_IMPL.toString() + ": Not specified, defaulting to Android", startTime);				
				dbImpl = DefaultDbImplType.ANDROID;
			} else if (dbImpl == DefaultDbImplType.MEMORY) {
				Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
						+ ConfigKey.DB_IMPL.toString() + ": Memory not supported for Real mode, defaulting to Android", startTime);				
				dbImpl = DefaultDbImplType.ANDROID;
			}
			
			// A failed database impl creation is logged but does not stop startup; the later
			// createDb result decides clientState.
			try {
				DbUtils.getInstance().createDefaultImpl(ClientType.REAL, dbImpl, implContext, false, false, 0L);
			} catch (VzVisualVoicemailException vvme) {
				Logger.getInstance().logStartup(LogLevel.ERROR, 
						"VzVisualVoicemailClient::initConfigMap: " 
						+ ConfigKey.DB_IMPL.toString() + "." + dbImpl.toString() 
						+ ": Exception caught: " + vvme.getMessage(),
						startTime, vvme);
			}
			
			
			// The file back end follows the platform: ANDROID on Android, JAVA elsewhere.
			DefaultImplType fileImpl = DefaultImplType.JAVA;
			if (isAndroid) {
				fileImpl = DefaultImplType.ANDROID;
			}
			// Created before the attachment directory check below, which calls FileUtils.
			try {
				FileUtils.getInstance().createDefaultImpl(fileImpl, implContext);
			} catch (VzVisualVoicemailException vvme) {
				Logger.getInstance().logStartup(LogLevel.ERROR, 
						"VzVisualVoicemailClient::initConfigMap: " 
						+ "FileImpl" + "." + fileImpl.toString()
						+ ": Exception caught: " + vvme.getMessage(),
						startTime, vvme);
			}

			DefaultImplType imapImpl = DefaultImplType.JAVA;
			if (isAndroid) {
				imapImpl = DefaultImplType.ANDROID;
			}
			// Called outside any try. Since initConfigMap declares no checked exceptions, this
			// call cannot throw a checked one.
			ImapUtils.CreateDefaultImpl(imapImpl, implContext, dbBootstrapOnStart);
						
			//validate the configs, an empty directory is left as is
			if (attachmentDirectory == null) {
				Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
						+ ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Invalid, Cannot be null", startTime);				
				attachmentDirectory = "";
			} else if (!attachmentDirectory.equals("")) {
				try {
					if (FileUtils.getInstance().existsDirectory(attachmentDirectory, false)) {
						// A path that exists but is not a directory is rejected too.
						if (!FileUtils.getInstance().isDirectory(attachmentDirectory)) {
							Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
									+ ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Invalid, Not a directory", startTime);				
							attachmentDirectory = "";
						}
					} else {
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
								+ ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Invalid, Does not exist", startTime);	
						attachmentDirectory = "";
					}
				} catch (VzVisualVoicemailException vvme) {
					// A FileUtils failure during the check also resets the directory to empty
					// instead of aborting startup.
					Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
							+ ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Exception caught: " + vvme.getMessage(), 
							startTime, vvme);				
					attachmentDirectory = "";
				}		
			}
			
			// The properties back end picks its platform the same way as the file and IMAP back
			// ends.
			DefaultImplType propsImpl = DefaultImplType.JAVA;
			if (isAndroid) {
				propsImpl = DefaultImplType.ANDROID;
			}
			try {
				PropsUtils.getInstance().createDefaultImpl(propsImpl, implContext);
			} catch (VzVisualVoicemailException vvme) {
				Logger.getInstance().logStartup(LogLevel.ERROR, 
						"VzVisualVoicemailClient::initConfigMap: " 
						+ "PropsImpl" + "." + propsImpl.toString()
						+ ": Exception caught: " + vvme.getMessage(),
						startTime, vvme);
			}			
						
			//open db
			FileUtils.getInstance().init(crypto);
			
			// FileUtils has just been initialised with the same crypto value that is given to
			// createDb. The boolean result alone decides clientState: true gives OK, false gives
			// DB_ENCRYPTION_ERROR, which is what getClientState then reports.
			boolean dbEncryptionOk = DbUtils.getInstance().createDb(dbDirectory, 1, crypto, ClientType.REAL, environmentType);
			if (dbEncryptionOk) {
				clientState = ClientState.OK;
				Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClient::initConfigMap: dbEncryptionOk = " + dbEncryptionOk + ", clientState = " + clientState.getValue(), startTime);
				
				//dump db
				DbUtils.getInstance().dumpDb();
				
				// Pins are parsed only after the database opened. split drops trailing empty
				// strings, so 'a;b;' gives two pins, while 'a;;b' also adds an empty pin between
				// them.
				if (pins != null && !pins.equals("")) {
					String[] pinsArray = pins.split(";");
					for (String tmpPin : pinsArray) {
						certPins.add(tmpPin);
					}
					
					// A false return from initCertPins only logs a warning; clientState stays OK.
					if (!ImapConnectionManager.getInstance().initCertPins(certPins)) {
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClient::initConfigMap: " 
								+ ConfigKey.CERT_PINS.toString() + ": Invalid", startTime);				
					}					
				}
			} else {
				// On failure the client stays up in DB_ENCRYPTION_ERROR state, and no cert pins
				// are set.
				clientState = ClientState.DB_ENCRYPTION_ERROR;
				Logger.getInstance().logStartup(LogLevel.ERROR, "VzVisualVoicemailClient::initConfigMap: dbEncryptionOk = " + dbEncryptionOk + ", clientState = " + clientState.getValue(), startTime);
			}
		}
	}
	
	/**
	 * Shared body of markVoicemailMessageSeenAsync and submitMarkVoicemailMessageSeenAsync. The
	 * caller-thread checks match the delete methods. The pool task finds the message and contacts
	 * the server only when its unseen flag is set, always passing true as the seen value.
	 */
	private Future<Boolean> markVoicemailMessageSeenInternalAsync(final String voicemailMessageId, 
			final ApiId api) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": voicemailMessageId = " + voicemailMessageId);
		validateClientState(api.toString());
		
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		//validate the parameters
		if ((voicemailMessageId == null) || voicemailMessageId.equals("")) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter validation error, voicemailMessageId invalid [" + voicemailMessageId + "], Cannot be null or empty");
			throw new VzVisualVoicemailException("Parameter validation error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Cannot be null or empty");
		}
		 
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws VzVisualVoicemailException {
				// FALSE is returned for an already-seen message, for an interrupted wait and for
				// an api matching neither branch.
				Boolean ret = Boolean.FALSE;
									
				//the message must already be in the db
				VzVoicemail vm = DbUtils.getInstance().getVoicemailMessageInternal(voicemailMessageId);
				// A message that is not in the database throws inside the task, so it must be
				// synced before it can be marked.
				if (vm == null) { 
					Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter verification error, voicemailMessageId invalid [" + voicemailMessageId + "], Voicemail message not found");
					throw new VzVisualVoicemailException("Parameter verification error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Voicemail message not found");
				}
				
				Logger.getInstance().debug("VzVisualVoicemailClient::" + api + ": vm = " + vm.toDebugString());
				
				// Already-seen messages trigger no server call in either variant; for example a
				// message whose unseenFlag is false yields a Future of FALSE and a warning.
				if (vm.getUnseenFlag()) {
					if (api == ApiId.SUBMIT_MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC) {
						ret = Boolean.TRUE;
						// Queues the update with seen set to true and reports TRUE without waiting
						// for the server.
						ImapConnectionManager.getInstance().submitUpdateVoicemailSeenAsync(vm.getUid(), true);
						
					} else if (api == ApiId.MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC) {
						// Blocking variant: the manager's Future is awaited for at most this
						// ApiId's timeout.
						Future<Boolean> retFuture = ImapConnectionManager.getInstance().updateVoicemailSeenAsync(vm.getUid(), true);
							
						try {
							ret = retFuture.get(api.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							//restore the interrupted status
							Thread.currentThread().interrupt();
						} catch (ExecutionException e) {
							// Same reason merging as the delete methods.
							String reason = null;
							if (e.getMessage() != null) {
								reason = e.getMessage();
							}
							if (e.getCause() != null) {
								e.getCause().printStackTrace();
								if (e.getCause().getMessage() != null) {
									if (reason != null) {
										String tmpReason = e.getCause().getMessage();
										if (!reason.contains(tmpReason)) {
											reason = reason + ": " + tmpReason;
										}
									} else {
										reason = e.getCause().getMessage();
									}
								}
							}
							Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Execution error, Exception during IMAP request, " + reason, e);
							throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
						} catch (TimeoutException e) {
							//cancel the task
							retFuture.cancel(true);
							Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Timeout error, Timeout waiting for IMAP request", e);
							throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + api.getFutureResultTimeoutSecs() + " secs");
						}
					}					
				} else {
					Logger.getInstance().warn("VzVisualVoicemailClient::" + api + ": unseenFlag already cleared");
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Shared body of setVoicemailGreetingActiveAsync and submitSetVoicemailGreetingActiveAsync.
	 * The pool task reads the public greeting to check its active flag, then the internal record
	 * for type and uid. An already active greeting returns FALSE without a server call.
	 */
	private Future<Boolean> setVoicemailGreetingActiveInternalAsync(final String voicemailGreetingId, 
			final ApiId api) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": voicemailGreetingId = " + voicemailGreetingId);
		validateClientState(api.toString());
		
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		if ((voicemailGreetingId == null) || voicemailGreetingId.equals("")) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter validation error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Cannot be null or empty");
			throw new VzVisualVoicemailException("Parameter validation error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Cannot be null or empty");
		}
		
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws VzVisualVoicemailException {
				Boolean ret = Boolean.FALSE;
					
				// The public view supplies the active flag; a missing greeting throws inside the
				// task.
				IVzGreeting greeting = DbUtils.getInstance().getVoicemailGreeting(voicemailGreetingId);
				if (greeting == null) { 
					Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter verification error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Greeting not found");
					throw new VzVisualVoicemailException("Parameter verification error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Greeting not found");
				}
				
				Logger.getInstance().debug("VzVisualVoicemailClient::" + api + ": greeting = " + greeting.toDebugString());
				
				if (!greeting.getActiveFlag()) {
					// A second lookup fetches the internal record, which carries the type and the
					// server uid.
					VzGreeting internalGreeting = DbUtils.getInstance().getVoicemailGreetingInternal(voicemailGreetingId);
					// If this read returns null although the public one did not, the error is only
					// logged and the task returns FALSE.
					if (internalGreeting != null) {
						// uid stays 0 for PHONENUMBER greetings, so the manager gets 0 together
						// with the greeting id for them; other types pass their server uid. For
						// example, a PHONENUMBER greeting with id 'g1' is sent as (0, 'g1', true).
						long uid = 0;
						
						if (internalGreeting.getType() != GreetingType.PHONENUMBER) {
							uid = internalGreeting.getUid();
						}
						
						// Submit variant: queues the change and reports TRUE at once.
						if (api == ApiId.SUBMIT_SET_VOCIEMAIL_GREETING_ACTIVE_ASYNC) {
							ret = Boolean.TRUE;
							ImapConnectionManager.getInstance().submitUpdateGreetingActiveAsync(uid, voicemailGreetingId, true);
							
						} else if (api == ApiId.SET_VOICEMAIL_GREETING_ACTIVE_ASYNC) {
							// Blocking variant: waits for the manager's Boolean for at most this
							// ApiId's timeout.
							Future<Boolean> retFuture = ImapConnectionManager.getInstance().updateGreetingActiveAsync(uid, voicemailGreetingId, true);
							
							try {
								ret = retFuture.get(api.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
							} catch (InterruptedException e) {
								//restore the interrupted status
								Thread.currentThread().interrupt();
							} catch (ExecutionException e) {
								// Same reason merging as the other blocking calls.
								String reason = null;
								if (e.getMessage() != null) {
									reason = e.getMessage();
								}
								if (e.getCause() != null) {
									e.getCause().printStackTrace();
									if (e.getCause().getMessage() != null) {
										if (reason != null) {
											String tmpReason = e.getCause().getMessage();
											if (!reason.contains(tmpReason)) {
												reason = reason + ": " + tmpReason;
											}
										} else {
											reason = e.getCause().getMessage();
										}
									}
								}
								Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Execution error, Exception during IMAP request, " + reason, e);
								throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
							} catch (TimeoutException e) {
								//cancel the task
								retFuture.cancel(true);
								Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Timeout error, Timeout waiting for IMAP request", e);
								throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + api.getFutureResultTimeoutSecs() + " secs");
							}
						}
					} else {
						Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": unable to get internal greeting");
					}					
				} else {
					Logger.getInstance().warn("VzVisualVoicemailClient::" + api + ": greeting already active");
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Shared body of setVoicemailNewGreetingActiveAsync and its submit variant. greetingType and
	 * greetingMap are checked on the caller's thread by
	 * validateSetVoicemailNewGreetingActiveParams, which returns null when they are accepted. The
	 * pool task copies the greeting file into attachmentDirectory under a generated name and
	 * builds message and part headers. It then hands everything to the manager, together with
	 * deleteGreetingsOfSameTypeFlag unchanged.
	 */
	private Future<Boolean> setVoicemailNewGreetingActiveInternalAsync(final GreetingType greetingType, 
			final HashMap<GreetingKey, String> greetingMap, final boolean deleteGreetingsOfSameTypeFlag,
			final ApiId api) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": greetingType = " + greetingType + ", greetingMap = " + VisualVoicemailUtils.getInstance().toGreetingKeyConcatStr(greetingMap) + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag);
		validateClientState(api.toString());
		
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": State validation error, Provisioning state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		// A non-null ValidationStatus supplies the reason and subreason used for both the log
		// entry and the exception.
		ValidationStatus greetingParams = validateSetVoicemailNewGreetingActiveParams(greetingType, greetingMap);
		if (greetingParams != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Parameter validation error, " + greetingParams.reason + ", " + greetingParams.subreason);
			throw new VzVisualVoicemailException("Parameter validation error", greetingParams.reason, greetingParams.subreason);
		}
				
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws VzVisualVoicemailException {
				Boolean ret = Boolean.FALSE;
				
				//get unique prefix
				long now = System.currentTimeMillis();
				// The prefix comes from the current time. It is both the stem of the stored file
				// name and the first argument passed to the manager.
				String prefix = VisualVoicemailUtils.getInstance().generateUniqueAttachmentId(now);

				// These map values are used here without further checks: DATA_PATH and DATA_FILE
				// locate the source, CONTENT_TYPE chooses the extension and the part Content-Type,
				// and CONTENT_DURATION becomes a message header.
				String src = greetingMap.get(GreetingKey.DATA_PATH);
				String srcFilename = greetingMap.get(GreetingKey.DATA_FILE);
				String contentType = greetingMap.get(GreetingKey.CONTENT_TYPE);
				String contentDuration = greetingMap.get(GreetingKey.CONTENT_DURATION);
				
				// The destination name is the prefix followed by the extension that
				// getFileExtension returns for the content type; if it returns '.wav', the file is
				// the prefix plus '.wav'.
				String dest = prefix + VisualVoicemailUtils.getInstance().getFileExtension(contentType);
				
				// The upload proceeds only when the copy into attachmentDirectory succeeds; a
				// failed copy throws 'Cannot copy data file' inside the task.
				if (FileUtils.getInstance().copyFile(src, srcFilename, attachmentDirectory, dest, true)) {
					//prep headers
					HashMap<String, String> headersMap = new HashMap<>();
					// The greeting-type header and the Subject both come from the server form of
					// greetingType, and a fresh Message-ID is generated for each call.
					headersMap.put("X-CNS-Greeting-Type", greetingType.toServerGreetingType().getHeaderValue());
					headersMap.put("Subject", greetingType.toServerGreetingType().getSubjectHeaderValue());
					headersMap.put("MIME-Version", "1.0");
					headersMap.put("Message-ID", VisualVoicemailUtils.getInstance().generateUniqueMessageId());
					headersMap.put("Content-Duration", contentDuration);
					
					//prep part headers
					HashMap<String, String> partHeadersMap = new HashMap<>();
					// The part headers declare base64 transfer encoding together with the caller's
					// content type.
					partHeadersMap.put("Content-Type", contentType);
					partHeadersMap.put("Content-Transfer-Encoding", "base64");
					
					// Submit variant: queues the upload and returns TRUE without waiting for the
					// server.
					if (api == ApiId.SUBMIT_SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC) {
						ret = Boolean.TRUE;
						ImapConnectionManager.getInstance().submitNewGreetingActiveAsync(prefix, headersMap, 
								attachmentDirectory, dest, partHeadersMap, deleteGreetingsOfSameTypeFlag);
						
					} else if (api == ApiId.SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC) {
						// Blocking variant: waits for the manager's result for at most this
						// ApiId's timeout.
						Future<Boolean> retFuture = ImapConnectionManager.getInstance().newGreetingActiveAsync(prefix, headersMap, 
								attachmentDirectory, dest, partHeadersMap, deleteGreetingsOfSameTypeFlag);
						
						try {
							ret = retFuture.get(api.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							//restore the interrupted status
							Thread.currentThread().interrupt();
						} catch (ExecutionException e) {
							// Same reason merging as the other blocking calls.
							String reason = null;
							if (e.getMessage() != null) {
								reason = e.getMessage();
							}
							if (e.getCause() != null) {
								e.getCause().printStackTrace();
								if (e.getCause().getMessage() != null) {
									if (reason != null) {
										String tmpReason = e.getCause().getMessage();
										if (!reason.contains(tmpReason)) {
											reason = reason + ": " + tmpReason;
										}
									} else {
										reason = e.getCause().getMessage();
									}
								}
							}
							Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Execution error, Exception during IMAP request, " + reason, e);
							throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
						} catch (TimeoutException e) {
							//cancel the task
							retFuture.cancel(true);
							Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Timeout error, Timeout waiting for IMAP request", e);
							throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + api.getFutureResultTimeoutSecs() + " secs");
						}
					}
				} else {
					Logger.getInstance().error("VzVisualVoicemailClient::" + api + ": Internal error, Processing inputs, Cannot copy data file");
					throw new VzVisualVoicemailException("Internal error", "Processing inputs", "Cannot copy data file");					
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Deletes a voicemail greeting from the server and waits for the result.
	 * Greetings of type PhoneNumber cannot be deleted.
	 *
	 * @param voicemailGreetingId identifier of voicemail greeting to delete from the server 
	 * 
	 * @return boolean on whether the voicemail greeting was removed from the server
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */
	
	@Override
	public Future<Boolean> deleteVoicemailGreetingAsync(String voicemailGreetingId)
			throws VzVisualVoicemailException {
		return deleteVoicemailGreetingInternalAsync(voicemailGreetingId, ApiId.DELETE_VOICEMAIL_GREETING_ASYNC);
	}

	/**
	 * Deletes a voicemail message from the server and waits for the result.
	 *
	 * @param voicemailMessageId identifier of a voicemail message to delete from the server 
	 * 
	 * @return boolean on whether the voicemail message was removed from the server
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */
	@Override
	public Future<Boolean> deleteVoicemailMessageAsync(String voicemailMessageId)
			throws VzVisualVoicemailException {
		return deleteVoicemailMessageInternalAsync(voicemailMessageId, ApiId.DELETE_VOICEMAIL_MESSAGE_ASYNC);
	}
	
	/**
	 * Gets attachment meta info from the database.
	 * The attachment's data itself is read with getAttachmentContentAsync.
	 *
	 * @param attachmentId ID of an attachment from a voicemail message or greeting 
	 * 
	 * @return IVzAttachment containing attachment metadata
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<IVzAttachment> getAttachmentAsync(final String attachmentId) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getAttachmentAsync: attachmentId = " + attachmentId);
		validateClientState("getAttachmentAsync");
		
		//validate the parameters
		if ((attachmentId == null) || attachmentId.equals("")) {
			Logger.getInstance().error("VzVisualVoicemailClient::getAttachmentAsync: Parameter validation error, attachmentId invalid [" + attachmentId + "], Cannot be null or empty");
			throw new VzVisualVoicemailException("Parameter validation error", "attachmentId invalid [" + attachmentId + "]", "Cannot be null or empty");
		}
		
		// Neither this method nor getAttachmentContentAsync checks provisioning; both read only
		// local data. A missing attachment yields a Future holding null rather than an exception.
		return pool.submit(new Callable<IVzAttachment>() {

			@Override
			public IVzAttachment call() {
				IVzAttachment ret = DbUtils.getInstance().getAttachment(attachmentId);
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getAttachmentAsync: ret = " + (ret != null ? ret.toDebugString() : ret));
				return ret;
			}
		});
	}
	
	/**
	 * Reads the attachment's data from its stored file.
	 *
	 * @param attachmentId ID of an attachment from a voicemail message or greeting 
	 * 
	 * @return ByteArrayOutputStream with the attachment's data, or null if not available
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<ByteArrayOutputStream> getAttachmentContentAsync(final String attachmentId) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getAttachmentContentAsync: attachmentId = " + attachmentId);
		validateClientState("getAttachmentContentAsync");
		
		//validate the parameters
		if ((attachmentId == null) || attachmentId.equals("")) {
			Logger.getInstance().error("VzVisualVoicemailClient::getAttachmentContentAsync: Parameter validation error, attachmentId invalid [" + attachmentId + "], Cannot be null or empty");
			throw new VzVisualVoicemailException("Parameter validation error", "attachmentId invalid [" + attachmentId + "]", "Cannot be null or empty");
		}
		
		// The Future holds null when the attachment row is missing or its filename is null or
		// empty; otherwise it holds the bytes FileUtils reads from the stored path.
		return pool.submit(new Callable<ByteArrayOutputStream>() {

			@Override
			public ByteArrayOutputStream call() throws VzVisualVoicemailException {
				ByteArrayOutputStream ret = null;
				
				IVzAttachment attachment = DbUtils.getInstance().getAttachment(attachmentId);
				if (attachment != null) {
					String path = attachment.getPath();
					String filename = attachment.getFilename();
					// With a null or empty filename no file is read, so ret stays null.
					if (filename != null && !filename.equals("")) {
						ret = FileUtils.getInstance().getFileContent(path, filename, true);
					}
				}
				
				// Logs the byte count, or '<empty>' when nothing was read.
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getAttachmentContentAsync: ret size = " 
						+ (ret != null ? ret.size() : "<empty>"));
				return ret;
			}
		});
	}

	/**
	 * Gets the latest ClientState directly (no db hit)
	 *
	 * @return ClientState the enum representing the current state of the client 
	 */

	@Override
	public ClientState getClientState() {
		// Returns the field set by initConfigMap; with a null config map it keeps whatever the
		// base class set.
		return clientState;
	}
	
	/**
	 * Gets the type of this client, always Real
	 *
	 * @return ClientType the enum representing the current type of the client 
	 */

	@Override
	public ClientType getClientType() {
		return ClientType.REAL;
	}
	
	/**
	 * Gets which Environment this client is connecting to
	 *
	 * @return EnvironmentType the enum representing the current environment of the client 
	 */

	@Override
	public EnvironmentType getEnvironmentType() {
		// Either PRODUCTION from the constructor or the value taken from ENVIRONMENT_TYPE.
		return environmentType;
	}
	
	/**
	 * Gets what the current logginging level is set to
	 * 
	 * @return LogLevel the enum representing the current logging level of the client
	 */

	@Override
	public LogLevel getLoggingLevel() {
		return Logger.getInstance().getLoggingLevel();
	}
	
	/**
	 * Gets the latest ProvisioningState directly (no db hit)
	 *
	 * @return ProvisioningState the enum representing the current provisioning state 
	 */

	@Override
	public ProvisioningState getProvisioningState() {
		// Returns the cached field, which triggerProvisioningState and isProvisionedAsync update;
		// it is not read from the database.
		return provisioningState;
	}
	
	/**
	 * Gets the number of voicemail messages that are unseen
	 * 
	 * @return int the unread count
	 * 
	 * @throws VzVisualVoicemailException on unexpected exceptions
	 */

	@Override
	public Future<Integer> getUnseenVoicemailMessageCountAsync() throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getUnseenVoicemailMessageCountAsync:");
		validateClientState("getUnseenVoicemailMessageCountAsync");
		
		// No provisioning check is made; the count comes only from the local database.
		return pool.submit(new Callable<Integer>() {

			@Override
			public Integer call() {
				Integer ret = null;
				
				ret = DbUtils.getInstance().getUnseenVoicemailMessageCount();
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getUnseenVoicemailMessageCountAsync: ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Gets list of all the greetings in the database
	 * 
	 * @return Future<ArrayList<IVzGreeting>> the list of greetings
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<ArrayList<IVzGreeting>> getVoicemailGreetingsAsync() throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailGreetingsAsync:");
		validateClientState("getVoicemailGreetingsAsync");
		
		// Reads every stored greeting from the database, without contacting the server or
		// requiring provisioning.
		return pool.submit(new Callable<ArrayList<IVzGreeting>>() {

			@Override
			public ArrayList<IVzGreeting> call() {
				ArrayList<IVzGreeting> ret = null;
				
				ret = DbUtils.getInstance().getVoicemailGreetings();
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailGreetingsAsync: ret = " + VisualVoicemailUtils.getInstance().toIGreetingConcatStr(ret, ","));
				return ret;
			}
		});
	}

	/**
	 * Returns stored messages within the given timestamp bounds from the local database, without a
	 * provisioning check. The bounds and enum arguments are checked on the caller's thread by
	 * validateGetVoicemailMessagesParams, and a non-null result is thrown as a parameter error.
	 * All four arguments are passed on to DbUtils unchanged.
	 */
	@Override
	public Future<ArrayList<IVzVoicemail>> getVoicemailMessagesAsync(final long notBeforeTimestampMillis, final long notAfterTimestampMillis, 
			final TimestampType timestampType, final OrderByType orderByType) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailMessagesAsync: notBeforeTimestampMillis = " + notBeforeTimestampMillis + ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType);
		validateClientState("getVoicemailMessagesAsync");
		
		ValidationStatus voicemailMsgParams = validateGetVoicemailMessagesParams(notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType);
		if (voicemailMsgParams != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailMessagesAsync: Parameter validation error, " + voicemailMsgParams.reason + ", " + voicemailMsgParams.subreason);
			throw new VzVisualVoicemailException("Parameter validation error", voicemailMsgParams.reason, voicemailMsgParams.subreason);
		}
		
		return pool.submit(new Callable<ArrayList<IVzVoicemail>>() {

			@Override
			public ArrayList<IVzVoicemail> call() {
				ArrayList<IVzVoicemail> ret = null;
				
				ret = DbUtils.getInstance().getVoicemailMessages(notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType);
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailMessagesAsync: ret = " + VisualVoicemailUtils.getInstance().toIVoicemailConcatStr(ret, ","));
				return ret;
			}
		});
	}
	
	
	/**
	 * Gets the server's config data indicated by ServerConfigKey
	 *
	 * @return HashMap<ServerConfigKey, String> containing config data
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<HashMap<ServerConfigKey, String>> getVoicemailServerConfigAsync() throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailServerConfigAsync:");
		validateClientState("getVoicemailServerConfigAsync");
	
		// Provisioning is required because the data is fetched through the connection manager
		// rather than from the database.
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailServerConfigAsync: State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		return pool.submit(new Callable<HashMap<ServerConfigKey, String>>() {

			@Override
			public HashMap<ServerConfigKey, String> call() throws VzVisualVoicemailException {
				HashMap<ServerConfigKey, String> ret = null;
				
				// The pool task itself waits on the manager's Future, so it holds a pool thread
				// for up to the GET_VOICEMAIL_SERVER_CONFIG_ASYNC timeout.
				Future<HashMap<ServerConfigKey, String>> retFuture = ImapConnectionManager.getInstance().getVoicemailServerConfigAsync();
				// Declared outside the try and set only in the ExecutionException branch.
				String reason = null;
				try {
					// If the wait is interrupted, ret stays null and the task returns null.
					ret = retFuture.get(ApiId.GET_VOICEMAIL_SERVER_CONFIG_ASYNC.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					//restore the interrupted status
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					
					// Merges the wrapper and cause messages the same way as the other blocking
					// calls.
					if (e.getMessage() != null) {
						reason = e.getMessage();
					}
					if (e.getCause() != null) {
						e.getCause().printStackTrace();
						if (e.getCause().getMessage() != null) {
							if (reason != null) {
								String tmpReason = e.getCause().getMessage();
								if (!reason.contains(tmpReason)) {
									reason = reason + ": " + tmpReason;
								}
							} else {
								reason = e.getCause().getMessage();
							}
						}
					}
					Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailServerConfigAsync: Execution error, Exception during IMAP request, " + reason, e);
					throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
				} catch (TimeoutException e) {
					//cancel the task
					retFuture.cancel(true);
					Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailServerConfigAsync: Timeout error, Timeout waiting for IMAP request", e);
					// The manager's Future has been cancelled before this is thrown; the subreason
					// reports the ApiId's limit in seconds.
					throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + ApiId.GET_VOICEMAIL_SERVER_CONFIG_ASYNC.getFutureResultTimeoutSecs() + " secs");
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailServerConfigAsync: ret = " + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr(ret));
				return ret;
			}
		});		
	}

	/**
	 * Gets the server's usage data
	 *
	 * @return HashMap<ServerUsageKey, Long> containing usage data
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<HashMap<ServerUsageKey, Long>> getVoicemailServerUsageAsync() throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailServerUsageAsync:");
		validateClientState("getVoicemailServerUsageAsync");
	
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailServerUsageAsync: State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		// Same wait-and-rethrow pattern as the server config call, with its own ApiId timeout.
		return pool.submit(new Callable<HashMap<ServerUsageKey, Long>>() {

			@Override
			public HashMap<ServerUsageKey, Long> call() throws VzVisualVoicemailException {
				HashMap<ServerUsageKey, Long> ret = null;
				
				Future<HashMap<ServerUsageKey, Long>> retFuture = ImapConnectionManager.getInstance().getVoicemailServerUsageAsync();
				String reason = null;
				try {
					// An interrupted wait leaves ret null, so the task returns null.
					ret = retFuture.get(ApiId.GET_VOICEMAIL_SERVER_USAGE_ASYNC.getFutureResultTimeoutSecs(), TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					//restore the interrupted status
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					
					// Same reason merging as the server config call.
					if (e.getMessage() != null) {
						reason = e.getMessage();
					}
					if (e.getCause() != null) {
						e.getCause().printStackTrace();
						if (e.getCause().getMessage() != null) {
							if (reason != null) {
								String tmpReason = e.getCause().getMessage();
								if (!reason.contains(tmpReason)) {
									reason = reason + ": " + tmpReason;
								}
							} else {
								reason = e.getCause().getMessage();
							}
						}
					}
					Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailServerUsageAsync: Execution error, Exception during IMAP request, " + reason, e);
					throw new VzVisualVoicemailException("Execution error", "Exception during IMAP request", reason);
				} catch (TimeoutException e) {
					//cancel the task
					retFuture.cancel(true);
					Logger.getInstance().error("VzVisualVoicemailClient::getVoicemailServerUsageAsync: Timeout error, Timeout waiting for IMAP request", e);
					throw new VzVisualVoicemailException("Timeout error", "Timeout waiting for IMAP response", "Timeout after " + ApiId.GET_VOICEMAIL_SERVER_USAGE_ASYNC.getFutureResultTimeoutSecs() + " secs");
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailServerUsageAsync: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));
				return ret;
			}
		});		
	}
	
	/**
	 * Gets the data needed to build the external status query message
	 *
	 * @return HashMap<StatusQueryKey, String> containing config data
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */
	
	@Override
	public HashMap<StatusQueryKey, String> getVoicemailStatusQueryData()
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailStatusQueryData:");	
		validateClientState("getVoicemailStatusQueryData");
		
		// Runs on the caller's thread, with no pool task and no provisioning check. The result
		// depends only on ClientType.REAL and the current environment.
		HashMap<StatusQueryKey, String> ret = ExternalMessageUtils.getInstance().getVoicemailStatusQueryData(ClientType.REAL, environmentType);
		
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :getVoicemailStatusQueryData: ret = " + VisualVoicemailUtils.getInstance().toStatusQueryKeyConcatStr(ret));
		return ret;
	}
	
	/**
	 * Gets whether provisioning was successful
	 * 
	 * @return boolean indicator overal successful provisioning
	 * 
	 * @throws VzVisualVoicemailException on unexpected exceptions
	 */
	@Override
	public Future<Boolean> isProvisionedAsync() throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :isProvisionedAsync:");
		validateClientState("isProvisionedAsync");
		
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() throws VzVisualVoicemailException {
				Boolean ret = null;
				
				// Unlike the cached getProvisioningState, this reads the stored status config on
				// every call.
				StatusConfig curStatusConfig = DbUtils.getInstance().getStatusConfig();
				Logger.getInstance().debug("VzVisualVoicemailClient::isProvisionedAsync: curStatusConfig = " + curStatusConfig);
				
				// A missing status config is thrown inside the task, so the caller sees it as an
				// ExecutionException.
				if (curStatusConfig == null) {
					Logger.getInstance().error("VzVisualVoicemailClient::isProvisionedAsync: Mode validation error, Client mode and/or Environment type inconsistent with unknown db's");
					//mode and/or env inconsistency
					throw new VzVisualVoicemailException("Mode validation error", "Client mode and/or Environment type inconsistent with unknown db's");
				} else {
					// The stored config must belong to a REAL client in this environment. A config
					// stored for another EnvironmentType throws here even when it is provisioned.
					if ((curStatusConfig.getClientType() == ClientType.REAL) && (curStatusConfig.getEnvironmentType() == environmentType)) {
						ret = curStatusConfig.isProvisioned();
						
						//sync states
						if (ret) {
							// Only a provisioned result refreshes the cached state, and it is
							// assigned directly without notifying listeners, unlike
							// triggerProvisioningState. A false result leaves provisioningState
							// unchanged.
							ProvisioningState newProvisioningState = getProvisioningState(curStatusConfig);
							Logger.getInstance().debug("VzVisualVoicemailClient::isProvisionedAsync: new state = " + newProvisioningState);
							
							//if changed
							if (newProvisioningState != provisioningState) {
								provisioningState = newProvisioningState;
							}
						}
					} else {
						// Each mismatching field is logged separately. The subreason joins both
						// stored values with a comma and writes 'null' for a missing one, for
						// example '<client value>,null'.
						if (curStatusConfig.getClientType() != ClientType.REAL) {
							Logger.getInstance().error("VzVisualVoicemailClient::isProvisionedAsync: Mode validation error, Client mode inconsistent with db's, " + curStatusConfig.getClientType());
						}
						if (curStatusConfig.getEnvironmentType() != environmentType) {
							Logger.getInstance().error("VzVisualVoicemailClient::isProvisionedAsync: Mode validation error, Environment type inconsistent with db's, " + curStatusConfig.getEnvironmentType());
						}
						//mode and/or env inconsistency
						throw new VzVisualVoicemailException("Mode validation error", "Client mode and/or Environment type inconsistent with db's", 
								(curStatusConfig.getClientType() != null ? curStatusConfig.getClientType().getValue() : "null") + "," + 
								(curStatusConfig.getEnvironmentType() != null ? curStatusConfig.getEnvironmentType().getValue() : "null"));
					}
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :isProvisionedAsync: ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Marks a voicemail message as seen
	 * User should call getVoicemailMessages before calling this method if no message 
	 * history (and, more specifically, uids) have been cached.
	 *
	 * @param voicemailMessageId identifier of a voicemail message
	 * 
	 * @return boolean on whether the voicemail message was marked as seen
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> markVoicemailMessageSeenAsync(String voicemailMessageId) throws VzVisualVoicemailException {
		return markVoicemailMessageSeenInternalAsync(voicemailMessageId, ApiId.MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC);
	}
	
	/**
	 * Registers calling class to receive logging events.
	 * If logging is not needed, this method does not need to be called. 
	 * If logging is needed, calling this method registers the app 
	 * in such way that it will be called back by the library to handle logging events.
	 * 
	 * @param loggingEventHandler the ILogging listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void registerLoggingEvents(ILogging loggingEventHandler) throws VzVisualVoicemailException {
		// Unlike the other register methods, validateClientState is not called, so the client
		// state is not checked here.
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :registerLoggingEvents:");
		if (loggingEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerLoggingEvents: Unable to register for logging events, loggingEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to register for logging events", "loggingEventHandler invalid", "Cannot be null");
		}	
		
		// The Logger reports failure as non-null error text rather than an exception; that text
		// becomes the detail of the exception thrown here.
		String errorText = Logger.getInstance().registerLoggingEvents(loggingEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerLoggingEvents: Unable to register for logging events, " + errorText);
			throw new VzVisualVoicemailException("Unable to register for logging events", errorText);
		}			
	}

	/**
	 * Registers calling class to receive provisioning events.
	 * If provisioning is not needed, this method does not need to be called. 
	 * If provisioning is needed, calling this method registers the app 
	 * in such way that it will be called back by the library to handle provisioning events.
	 * 
	 * @param provisioningEventHandler the IProvisioning listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void registerProvisioningEvents(IProvisioning provisioningEventHandler)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :registerProvisioningEvents:");
		// Client state is checked before the handler, so an invalid state is reported ahead of a
		// null handler.
		validateClientState("registerProvisioningEvents");
		if (provisioningEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerProvisioningEvents: Unable to register for provisioning events, provisioningEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to register for provisioning events", "provisioningEventHandler invalid", "Cannot be null");
		}	
		
		// The helper keeps this registration and is also where triggerProvisioningState sends its
		// events.
		String errorText = helper.registerProvisioningEvents(provisioningEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerProvisioningEvents: Unable to register for provisioning events, " + errorText);
			throw new VzVisualVoicemailException("Unable to register for provisioning events", errorText);
		}		
	}
	
	/**
	 * Registers calling class to receive voicemail message and greeting management events.
	 * If management of voicemail messages and/or greetings is needed, 
	 * calling this method registers the app 
	 * in such way that it will be called back by the library to handle such events.
	 * 
	 * @param voicemailManagementEventHandler the IVoicemailManagement listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void registerVoicemailManagementEvents(
			IVoicemailManagement voicemailManagementEventHandler)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :registerVoicemailManagementEvents:");
		validateClientState("registerVoicemailManagementEvents");
		
		if (voicemailManagementEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerVoicemailManagementEvents: Unable to register for voicemail management events, voicemailManagementEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to register for voicemail management events", "voicemailManagementEventHandler invalid", "Cannot be null");
		}	
		
		// Non-null text from the helper means the registration failed, and it becomes the
		// exception's detail.
		String errorText = helper.registerVoicemailManagementEvents(voicemailManagementEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerVoicemailManagementEvents: Unable to register for voicemail management events, " + errorText);
			throw new VzVisualVoicemailException("Unable to register for voicemail management events", errorText);
		}			
	}
	
	/**
	 * Registers calling class to receive voicemail server connection events.
	 * If voicemail server connection management is needed, calling this method 
	 * registers the app in such way that it will be called back by the library 
	 * on when a changes in server connection status occurs.
	 * 
	 * @param voicemailServerConnectionEventHandler the IVoicemailServerConnection listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void registerVoicemailServerConnectionEvents(
			IVoicemailServerConnection voicemailServerConnectionEventHandler)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :registerVoicemailServerConnectionEvents:");
		validateClientState("registerVoicemailServerConnectionEvents");
		if (voicemailServerConnectionEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerVoicemailServerConnectionEvents: Unable to register for voicemail server connection events, voicemailServerConnectionEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to register for voicemail server connection events", "voicemailServerConnectionEventHandler invalid", "Cannot be null");
		}	
		
		// Same failure handling as the other helper registrations.
		String errorText = helper.registerVoicemailServerConnectionEvents(voicemailServerConnectionEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::registerVoicemailServerConnectionEvents: Unable to register for voicemail server connection events, " + errorText);
			throw new VzVisualVoicemailException("Unable to register for voicemail server connection events", errorText);
		}		
	}

	/**
	 * Sets the logging level of the lib.
	 * 
	 * @param loggingLevel the level of logging details
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void setLoggingLevel(LogLevel loggingLevel)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :setLoggingLevel: loggingLevel = " + loggingLevel);
		// No client state check is made; only null is rejected.
		if (loggingLevel == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::setLoggingLevel: Parameter validation error, loggingLevel invalid [" + loggingLevel + "], Cannot be null");
			throw new VzVisualVoicemailException("Parameter validation error", "loggingLevel invalid [" + loggingLevel + "]", "Cannot be null");
		}
		
		Logger.getInstance().setLoggingLevel(loggingLevel);
	}
	
	/**
	 * Sets the active greeting using an existing greeting owned by 
	 * the user in the voicemail server, and waits for the result.
	 * 
	 * @param voicemailGreetingId identifier of an existing voicemail greeting
	 * 
	 * @return boolean on whether the greeting was set active
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> setVoicemailGreetingActiveAsync(
			String voicemailGreetingId) throws VzVisualVoicemailException {
		return setVoicemailGreetingActiveInternalAsync(voicemailGreetingId, ApiId.SET_VOICEMAIL_GREETING_ACTIVE_ASYNC);
	}

	/**
	 * Uploads a new greeting to users greeting list and makes it active,
	 * optionally deleting existing greetings of the same type,
	 * and waits for the result.
	 * 
	 * @param greetingType the type of greeting to upload
	 * @param greetingMap the map containing data associated with the greeting
	 * @param deleteGreetingsOfSameTypeFlag whether to delete existing greetings of the same type
	 *
	 * @return boolean on whether the greeting was uploaded and set active
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */
	
	@Override
	public Future<Boolean> setVoicemailNewGreetingActiveAsync(
			final GreetingType greetingType, final HashMap<GreetingKey, String> greetingMap,
			final boolean deleteGreetingsOfSameTypeFlag) throws VzVisualVoicemailException {
		return setVoicemailNewGreetingActiveInternalAsync(greetingType, greetingMap, deleteGreetingsOfSameTypeFlag, ApiId.SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC);
	}

	/**
	 * Starts a voicemail server synchronization
	 * 
	 * @param synchTypeFlag indicates what to synchronize (voicemails, greetings or all)
	 *
	 * @return boolean if operation was successfully submitted
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> submitBeginVoicemailServerSynchronizationAsync(
			final SynchType synchTypeFlag)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :submitBeginVoicemailServerSynchronizationAsync: synchType = " + synchTypeFlag);
		validateClientState("submitBeginVoicemailServerSynchronizationAsync");
		
		if (!isProvisioned()) {
			Logger.getInstance().error("VzVisualVoicemailClient::submitBeginVoicemailServerSynchronizationAsync: State validation error, Provisioning " +
					"state invalid, " + provisioningState);
			throw new VzVisualVoicemailException("State validation error", "Provisioning state invalid", provisioningState.toString());
		}
		
		if (synchTypeFlag == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::submitBeginVoicemailServerSynchronizationAsync: Parameter validation error, synchType invalid [" + synchTypeFlag + "], Cannot be null");
			throw new VzVisualVoicemailException("Parameter validation error", "synchType invalid [" + synchTypeFlag + "]", "Cannot be null");
		}
		
		// The task collects the stored uids for the requested mailboxes and queues a single sync
		// request. It returns TRUE whenever it completes, without waiting for the server.
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				Boolean ret = Boolean.TRUE;
				
				//gather inputs
				MailboxType firstMailboxType = null;
				ArrayList<Long> firstUids = null;
				MailboxType secondMailboxType = null;
				ArrayList<Long> secondUids = null;
				
				// For VOICEMAILS or ALL, the inbox takes the first slot, and firstUids stays null
				// when no messages are stored.
				if (synchTypeFlag == SynchType.VOICEMAILS || synchTypeFlag == SynchType.ALL) {
					ArrayList<VzVoicemail> vmList = DbUtils.getInstance().getAllVoicemailMessagesInternal();
					if (vmList != null && vmList.size() > 0) {
						firstUids = VisualVoicemailUtils.getInstance().toVoicemailUidList(vmList);
					}
					firstMailboxType = MailboxType.INBOX;
				}
				
				// For GREETINGS or ALL, the greetings mailbox takes the second slot, with null
				// uids when no greetings are stored.
				if (synchTypeFlag == SynchType.GREETINGS || synchTypeFlag == SynchType.ALL) {
					ArrayList<VzGreeting> gList = DbUtils.getInstance().getAllVoicemailGreetingsInternal();
					if (gList != null && gList.size() > 0) {
						secondUids = VisualVoicemailUtils.getInstance().toGreetingUidList(gList);
					}
					secondMailboxType = MailboxType.GREETINGS;
				}
						
				//dispatch request				
				if (firstMailboxType == null && secondMailboxType != null) { //invert
					// For GREETINGS alone the slots are swapped so the greetings mailbox is passed
					// first. VOICEMAILS gives (vmUids, null, INBOX, null), GREETINGS gives (gUids,
					// null, GREETINGS, null), and ALL gives (vmUids, gUids, INBOX, GREETINGS).
					ImapConnectionManager.getInstance().submitSyncServerMessageAsync(secondUids, firstUids, secondMailboxType, firstMailboxType);
				} else {
					// VOICEMAILS and ALL both take this branch, as does any value that set neither
					// mailbox, which passes four nulls.
					ImapConnectionManager.getInstance().submitSyncServerMessageAsync(firstUids, secondUids, firstMailboxType, secondMailboxType);
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :submitBeginVoicemailServerSynchronizationAsync: ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Submits deletion of a voicemail greeting from the server.
	 * Greetings of type PhoneNumber cannot be deleted.
	 * 
	 * @param voicemailGreetingId identifier of a voicemail greeting
	 * 
	 * @return boolean on whether the deletion was submitted
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> submitDeleteVoicemailGreetingAsync(
			String voicemailGreetingId) throws VzVisualVoicemailException {
		return deleteVoicemailGreetingInternalAsync(voicemailGreetingId, ApiId.SUBMIT_DELETE_VOICEMAIL_GREETING_ASYNC);
	}

	/**
	 * Submits deletion of a voicemail message from the server.
	 * User should call getVoicemailMessages before calling this method if no message 
	 * history (and, more specifically, uids) have been cached.
	 * 
	 * @param voicemailMessageId identifier of a voicemail message
	 * 
	 * @return boolean on whether the deletion was submitted
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> submitDeleteVoicemailMessageAsync(
			String voicemailMessageId) throws VzVisualVoicemailException {
		return deleteVoicemailMessageInternalAsync(voicemailMessageId, ApiId.SUBMIT_DELETE_VOICEMAIL_MESSAGE_ASYNC);
	}

	/**
	 * Submits marking a voicemail message as seen
	 * User should call getVoicemailMessages before calling this method if no message 
	 * history (and, more specifically, uids) have been cached.
	 *
	 * @param voicemailMessageId identifier of a voicemail message
	 * 
	 * @return boolean on whether the operation was submitted
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> submitMarkVoicemailMessageSeenAsync(String voicemailMessageId) throws VzVisualVoicemailException {
		return markVoicemailMessageSeenInternalAsync(voicemailMessageId, ApiId.SUBMIT_MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC);
	}
	
	/**
	 * Clears all stored in the library
	 *
	 * @return boolean on whether the operation was successfully started
	 * 
	 * @throws VzVisualVoicemailException on unexpected exceptions
	 */
	@Override
	public Future<Boolean> submitResetAsync() throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :submitResetAsync:");
		validateClientState("submitResetAsync");
		
		return pool.submit(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				Boolean ret = null;
				
				// clearDb receives true for both arguments, and its Boolean result becomes the
				// task's result.
				ret = DbUtils.getInstance().clearDb(true, true);
				// Only a successful clear resets provisioning. Listeners are told only when the
				// state was not already UNKNOWN, so back-to-back resets fire a single event.
				if (ret) {
					if (provisioningState != ProvisioningState.UNKNOWN) {
						triggerProvisioningState(ProvisioningState.UNKNOWN, null, null);
					}
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :submitResetAsync: ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Submits processing of an incoming status or sync message
	 * 
	 * @param incomingMessage the incoming message
	 * 
	 * @return IncomingMessageAsyncResult class indicating processing details
	 * 
	 * @throws VzVisualVoicemailException on unexpected exceptions
	 */

	@Override
	public Future<IncomingMessageAsyncResult> submitSetIncomingMessageAsync(final String incomingMessage) throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :submitSetIncomingMessageAsync: incomingMessage = " + incomingMessage);
		validateClientState("submitSetIncomingMessageAsync");
		
		// Rejections inside this task are logged rather than thrown. The result comes back
		// unconsumed, and without a payload type when the input could not be classified.
		return pool.submit(new Callable<IncomingMessageAsyncResult>() {

			@Override
			public IncomingMessageAsyncResult call() {
				IncomingMessageAsyncResult ret = new IncomingMessageAsyncResult();
				
				//validate param
				if (incomingMessage == null || incomingMessage.equals("")) {
					// Unlike the other entry points, the null or empty check runs inside the task,
					// so the caller gets an unconsumed result instead of an exception.
					Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Parameter validation error, incomingMessage invalid [" + incomingMessage + "], Cannot be null or empty");
				} else {
					//try to process inside
					ExternalMessage msg = ExternalMessageUtils.getInstance().parseMessage(incomingMessage, ClientType.REAL);
					
					// A null parse result is only logged. A result that is neither a StatusMessage
					// nor a SyncMessage matches no branch and leaves ret unchanged.
					if (msg == null) {
						Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Data ignored: incomingMessage cannot be parsed, incomingMessage not needed");
					} else if (msg instanceof StatusMessage) {
						// The payload type is set as soon as the kind is known, so even an invalid
						// status message reports STATUS.
						ret.setMessagePayloadType(MessagePayloadType.STATUS);
						
						StatusMessage statusMsg = (StatusMessage) msg;
						Logger.getInstance().info("VzVisualVoicemailClient::submitSetIncomingMessageAsync: statusMessage = " + statusMsg);
						if (!statusMsg.isValid()) {
							Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Parameter validation error: statusMessage is not valid");
						} else {
							// Status messages are processed without the provisioning check that
							// sync messages need, but they do need a stored config whose client
							// type and environment match this client.
							StatusConfig curStatusConfig = DbUtils.getInstance().getStatusConfig();
							Logger.getInstance().debug("VzVisualVoicemailClient::submitSetIncomingMessageAsync: curStatusConfig = " + curStatusConfig);
							
							if (curStatusConfig != null) {
								if ((curStatusConfig.getClientType() == ClientType.REAL) && (curStatusConfig.getEnvironmentType() == environmentType)) {
									// The new config is built from the message and then stamped
									// with REAL and this environment, so later reads by
									// isProvisionedAsync pass the same mode check.
									StatusConfig newStatusConfig = statusMsg.toStatusConfig();
							
									//set mode to this client's
									newStatusConfig.setClientType(ClientType.REAL);
									newStatusConfig.setEnvironmentType(environmentType);
																
									// consumed is set only when the update is stored; a failed
									// update leaves the message unconsumed and fires no event.
									if (DbUtils.getInstance().updateStatusConfig(newStatusConfig)) {
										ret.setConsumed(true);
										
										//sync states
										ProvisioningState newProvisioningState = getProvisioningState(statusMsg);
										Logger.getInstance().info("VzVisualVoicemailClient::submitSetIncomingMessageAsync: new state = " + newProvisioningState);
										
										//if changed
										if (newProvisioningState != provisioningState) {
											// An event fires only on a state change. An ERROR
											// state adds errorText built from the message's return
											// code display value, for example 'Status response
											// return code = X'.
											String errorText = null;
											
											if (newProvisioningState == ProvisioningState.ERROR) {
												errorText = "Status response return code = " + statusMsg.getReturnCode().getDisplayValue();
											}
											
											// triggerProvisioningState also stores the new state
											// in provisioningState before notifying listeners.
											triggerProvisioningState(newProvisioningState, errorText, null);
										}
									}
								} else {
									if (curStatusConfig.getClientType() != ClientType.REAL) {
										Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Mode validation error, Client mode inconsistent with db's, " + curStatusConfig.getClientType());
									}
									if (curStatusConfig.getEnvironmentType() != environmentType) {
										Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Mode validation error, Environment type inconsistent with db's, " + curStatusConfig.getEnvironmentType());
									}
								}
							} else {
								Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Mode validation error, Client mode and/or Environment type inconsistent with unknown db's");
							}
						}
					} else if (msg instanceof SyncMessage) {
						// Set before validation, so even an invalid sync message reports SYNCH.
						ret.setMessagePayloadType(MessagePayloadType.SYNCH);
						
						SyncMessage syncMsg = (SyncMessage) msg;
						Logger.getInstance().info("VzVisualVoicemailClient::submitSetIncomingMessageAsync: syncMessage = " + syncMsg);
						// Sync messages must also be valid and provisioned; otherwise they are
						// logged and left unconsumed.
						if (!syncMsg.isValid()) {
							Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Parameter validation error: syncMessage is not valid");
						} else if (!isProvisioned()) {
							Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: State validation error, Provisioning " +
									"state invalid, " + provisioningState);
						} else {
							//get what to act on
							SyncEventType eventType = syncMsg.getEventType();
							if (eventType == SyncEventType.NEW_MESSAGE) {
								// For more than one new message, a differential fetch is queued
								// with the stored uids, or a full inbox sync when none are stored.
								// For example, a count of 3 with two stored messages calls
								// submitGetServerMessagesSinceAsync with those two uids.
								if (syncMsg.getMessageCount().intValue() > 1) { //more than one new message
									//get UIDs
									ArrayList<VzVoicemail> msgList = DbUtils.getInstance().getAllVoicemailMessagesInternal();
									if (msgList != null && msgList.size() > 0) {
										//do differential sync
										ArrayList<Long> uids = VisualVoicemailUtils.getInstance().toVoicemailUidList(msgList);
										
										ImapConnectionManager.getInstance().submitGetServerMessagesSinceAsync(uids, MailboxType.INBOX);
									} else {
										//do full sync
										ImapConnectionManager.getInstance().submitSyncServerMessageAsync(null, null, MailboxType.INBOX, null);																							
									}
									// The message counts as consumed in both cases once a request
									// is queued.
									ret.setConsumed(true);
								} else {
									//only a single new voicemail, just get it unless its uid is already in the db
									VzVoicemail existingMsg = DbUtils.getInstance().getVoicemailMessageInternal(syncMsg.getMessageUid().longValue());
									
									// A single new message whose uid is already stored is ignored
									// and left unconsumed; for example, uid 42 already in the
									// database only logs a warning.
									if (existingMsg != null) {
										Logger.getInstance().warn("VzVisualVoicemailClient::submitSetIncomingMessageAsync: " + eventType.getDisplayValue() + " uid already exists");
									} else {
										// Fetches only that uid from the inbox.
										ImapConnectionManager.getInstance().submitGetServerMessageAsync(syncMsg.getMessageUid(), MailboxType.INBOX);
										ret.setConsumed(true);
									}
								}
							} else if (eventType == SyncEventType.MAILBOX_UPDATE) {
								//get uids
								ArrayList<VzVoicemail> msgList = DbUtils.getInstance().getAllVoicemailMessagesInternal();
								// uids stays null when no messages are stored, and the inbox sync
								// is queued with that null list.
								ArrayList<Long> uids = null;
								if (msgList != null && msgList.size() > 0) {
									uids = VisualVoicemailUtils.getInstance().toVoicemailUidList(msgList);
								}
								
								ImapConnectionManager.getInstance().submitSyncServerMessageAsync(uids, null, MailboxType.INBOX, null);
								ret.setConsumed(true);
							} else if (eventType == SyncEventType.GREETINGS_UPDATE) {
								//get uids
								ArrayList<VzGreeting> gList = DbUtils.getInstance().getAllVoicemailGreetingsInternal();
								// Same for greetings: null uids when none are stored, queued
								// against the greetings mailbox.
								ArrayList<Long> uids = null;
								if (gList != null && gList.size() > 0) {
									uids = VisualVoicemailUtils.getInstance().toGreetingUidList(gList);
								}
								
								ImapConnectionManager.getInstance().submitSyncServerMessageAsync(uids, null, MailboxType.GREETINGS, null);
								ret.setConsumed(true);
							} else {
								// An event type other than the three handled leaves the message
								// unconsumed.
								Logger.getInstance().error("VzVisualVoicemailClient::submitSetIncomingMessageAsync: Parameter validation error: syncMessage eventType is not valid");
							}
						}
					}
				}
				
				Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :submitSetIncomingMessageAsync: ret = " + ret);
				return ret;
			}
		});
	}
	
	/**
	 * Submits setting the active greeting using an existing greeting owned by 
	 * the user in the voicemail server.
	 * 
	 * @param voicemailGreetingId identifier of an existing voicemail greeting
	 * 
	 * @return boolean if operation was successfully submitted
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> submitSetVoicemailGreetingActiveAsync(
			String voicemailGreetingId) throws VzVisualVoicemailException {
		return setVoicemailGreetingActiveInternalAsync(voicemailGreetingId, ApiId.SUBMIT_SET_VOCIEMAIL_GREETING_ACTIVE_ASYNC);
	}
	
	/**
	 * Submits uploading a new greeting to users greeting list and making it active,
	 * optionally deleting existing greetings of the same type.
	 * 
	 * @param greetingType the type of greeting to upload
	 * @param greetingMap the map containing data associated with the greeting
	 * @param deleteGreetingsOfSameTypeFlag whether to delete existing greetings of the same type
	 *
	 * @return boolean if operation was successfully submitted
	 * 
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public Future<Boolean> submitSetVoicemailNewGreetingActiveAsync(
			GreetingType greetingType,
			HashMap<GreetingKey, String> greetingMap,
			boolean deleteGreetingsOfSameTypeFlag)
			throws VzVisualVoicemailException {
		return setVoicemailNewGreetingActiveInternalAsync(greetingType, greetingMap, deleteGreetingsOfSameTypeFlag, ApiId.SUBMIT_SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC);
	}
	
	/**
	 * Builds provisioning event args, stores state in provisioningState and then passes the args
	 * to the helper. The field is written before dispatch, so a listener that calls
	 * getProvisioningState sees the new state. A null errorText or errorDescription leaves that
	 * field of the args unset.
	 */
	public void triggerProvisioningState(ProvisioningState state, String errorText, String errorDescription) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerProvisioningState: state = " + state + ", errorText = " + errorText + ", errorDescription = " + errorDescription);
		ProvisioningEventArgs eventArgs = new ProvisioningEventArgs();
		eventArgs.setProvisioningState(state);
		if (errorText != null) {
			eventArgs.setErrorText(errorText);
		}
		if (errorDescription != null) {
			eventArgs.setErrorDescription(errorDescription);
		}
		
		provisioningState = state;
		helper.triggerProvisioning(eventArgs);
	}
	
	/**
	 * Fires only when both type and attachment are non-null; otherwise only the debug entry is
	 * written.
	 */
	public void triggerVoicemailManagementAttachmentEvent(VoicemailMessageManagementType type, IVzAttachment attachment) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerVoicemailManagementAttachmentEvent: type = " + type + ", vm = " + (attachment != null ? attachment.toDebugString() : "null"));
		if (type != null && attachment != null) {
			VoicemailManagementAttachmentEventArgs eventArgs = new VoicemailManagementAttachmentEventArgs(type, attachment);
			helper.triggerVoicemailManagementAttachmentEvent(eventArgs);
		}
	}
	
	/**
	 * Sends the fullest event the arguments allow. With all four non-null, one combined greeting
	 * and attachment event is sent; otherwise a complete greeting pair sends a greeting event, and
	 * otherwise a complete attachment pair sends an attachment event. With neither pair complete
	 * nothing is sent, so (gType, greeting, null, attachment) sends only the greeting event.
	 */
	public void triggerVoicemailManagementGreetingAttachmentEvent(VoicemailMessageManagementType gType, IVzGreeting greeting, 
			VoicemailMessageManagementType attType, IVzAttachment attachment) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerVoicemailManagementGreetingAttachmentEvent: gType = " + gType + ", g = " + (greeting != null ? greeting.toDebugString() : "null") + ", attType = " + attType + ", att = " + (attachment != null ? attachment.toDebugString() : "null"));
		if (gType != null && greeting != null && attType != null && attachment != null) {
			VoicemailManagementGreetingEventArgs greetingEventArgs = new VoicemailManagementGreetingEventArgs(gType, greeting);
			VoicemailManagementAttachmentEventArgs attachmentEventArgs = new VoicemailManagementAttachmentEventArgs(attType, attachment);
			helper.triggerVoicemailManagementGreetingAttachmentEvent(greetingEventArgs, attachmentEventArgs);
		} else if (gType != null && greeting != null) {
			VoicemailManagementGreetingEventArgs eventArgs = new VoicemailManagementGreetingEventArgs(gType, greeting);
			helper.triggerVoicemailManagementGreetingEvent(eventArgs);
		} else if (attType != null && attachment != null) {
			VoicemailManagementAttachmentEventArgs eventArgs = new VoicemailManagementAttachmentEventArgs(attType, attachment);
			helper.triggerVoicemailManagementAttachmentEvent(eventArgs);
		}
	}
	
	/**
	 * Fires only when type and greeting are both non-null.
	 */
	public void triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType type, IVzGreeting greeting) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerVoicemailManagementGreetingEvent: type = " + type + ", g = " + (greeting != null ? greeting.toDebugString() : "null"));
		if (type != null && greeting != null) {
			VoicemailManagementGreetingEventArgs eventArgs = new VoicemailManagementGreetingEventArgs(type, greeting);
			helper.triggerVoicemailManagementGreetingEvent(eventArgs);
		}
	}
	
	/**
	 * Same selection as the greeting variant: a combined message and attachment event when all
	 * four are non-null, else a message event, else an attachment event, else nothing. For
	 * example, a null vm with non-null attType and attachment sends only the attachment event.
	 */
	public void triggerVoicemailManagementMessageAttachmentEvent(VoicemailMessageManagementType vmType, IVzVoicemail vm, 
			VoicemailMessageManagementType attType, IVzAttachment attachment) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerVoicemailManagementMessageAttachmentEvent: vmType = " + vmType + ", vm = " + (vm != null ? vm.toDebugString() : "null") + ", attType = " + attType + ", att = " + (attachment != null ? attachment.toDebugString() : "null"));
		if (vmType != null && vm != null && attType != null && attachment != null) {
			VoicemailManagementMessageEventArgs messageEventArgs = new VoicemailManagementMessageEventArgs(vmType, vm);
			VoicemailManagementAttachmentEventArgs attachmentEventArgs = new VoicemailManagementAttachmentEventArgs(attType, attachment);
			helper.triggerVoicemailManagementMessageAttachmentEvent(messageEventArgs, attachmentEventArgs);
		} else if (vmType != null && vm != null) {
			VoicemailManagementMessageEventArgs eventArgs = new VoicemailManagementMessageEventArgs(vmType, vm);
			helper.triggerVoicemailManagementMessageEvent(eventArgs);
		} else if (attType != null && attachment != null) {
			VoicemailManagementAttachmentEventArgs eventArgs = new VoicemailManagementAttachmentEventArgs(attType, attachment);
			helper.triggerVoicemailManagementAttachmentEvent(eventArgs);
		}
	}
	
	public void triggerVoicemailManagementMessageEvent(VoicemailMessageManagementType type, IVzVoicemail vm) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerVoicemailManagementMessageEvent: type = " + type + ", vm = " + (vm != null ? vm.toDebugString() : "null"));
		// Fires only when type and vm are both non-null.
		if (type != null && vm != null) {
			VoicemailManagementMessageEventArgs eventArgs = new VoicemailManagementMessageEventArgs(type, vm);
			helper.triggerVoicemailManagementMessageEvent(eventArgs);
		}
	}
	
	/**
	 * The shorter overloads forward to the four-argument form, passing null for each missing
	 * value.
	 */
	public void triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent vsce) {
		triggerVoicemailServerConnectionEvent(vsce, null, null, null);
	}
	
	public void triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent vsce, ServerTask task) {
		triggerVoicemailServerConnectionEvent(vsce, task, null, null);
	}
	
	public void triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent vsce, ServerTask task, String errorText) {
		triggerVoicemailServerConnectionEvent(vsce, task, errorText, null);
	}
	
	/**
	 * vsce is set even when null. task, errorText and errorDescription are set on the args only
	 * when non-null, so missing values keep the args' defaults.
	 */
	public void triggerVoicemailServerConnectionEvent(VoicemailServerConnectionEvent vsce, ServerTask task, String errorText, 
			String errorDescription) {
		Logger.getInstance().debug("VzVisualVoicemailClient::triggerVoicemailServerConnectionEvent: event = "  + vsce + ", task = " + task + ", errorText = " + errorText + ", errorDescription = " + errorDescription);
		VoicemailServerConnectionEventArgs eventArgs = new VoicemailServerConnectionEventArgs();
		eventArgs.setVoicemailServerConnectionEvent(vsce);
		if (task != null) {
			eventArgs.setVoicemailServerTask(task);
		}
		if (errorText != null) {
			eventArgs.setErrorText(errorText);
		}
		if (errorDescription != null) {
			eventArgs.setErrorDescription(errorDescription);
		}
						
		helper.triggerVoicemailServerConnection(eventArgs);
	}
	
	/**
	 * Deregisters calling class from receiving logging events.
	 * 
	 * @param loggingEventHandler the ILogging listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */
	@Override
	public void unregisterLoggingEvents(ILogging loggingEventHandler) throws VzVisualVoicemailException {
		// As with registration, the client state is not checked for logging listeners.
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :unregisterLoggingEvents:");
		if (loggingEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterLoggingEvents: Unable to unregister for logging events, loggingEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to unregister for logging events", "loggingEventHandler invalid", "Cannot be null");
		}	
		
		String errorText = Logger.getInstance().unregisterLoggingEvents(loggingEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterLoggingEvents: Unable to unregister for logging events, " + errorText);
			throw new VzVisualVoicemailException("Unable to unregister for logging events", errorText);
		}				
	}

	/**
	 * Deregisters calling class from receiving provisioning events.
	 * 
	 * @param provisioningEventHandler the IProvisioning listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void unregisterProvisioningEvents(
			IProvisioning provisioningEventHandler)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :unregisterProvisioningEvents:");
		// Client state is checked before the handler, matching registerProvisioningEvents.
		validateClientState("unregisterProvisioningEvents");
		if (provisioningEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterProvisioningEvents: Unable to unregister for provisioning events, provisioningEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to unregister for provisioning events", "provisioningEventHandler invalid", "Cannot be null");
		}	
		
		String errorText = helper.unregisterProvisioningEvents(provisioningEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterProvisioningEvents: Unable to unregister for provisioning events, " + errorText);
			throw new VzVisualVoicemailException("Unable to unregister for provisioning events", errorText);
		}						
	}
	
	/**
	 * Deregisters calling class from receiving voicemail message and greeting management events.
	 * 
	 * @param voicemailManagementEventHandler the IVoicemailManagement listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void unregisterVoicemailManagementEvents(
			IVoicemailManagement voicemailManagementEventHandler)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :unregisterVoicemailManagementEvents:");
		validateClientState("unregisterVoicemailManagementEvents");
		
		if (voicemailManagementEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterVoicemailManagementEvents: Unable to unregister for voicemail management events, voicemailManagementEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to unregister for voicemail management events", "voicemailManagementEventHandler invalid", "Cannot be null");
		}	
		
		// Non-null text from the helper means the removal failed, and it becomes the exception's
		// detail.
		String errorText = helper.unregisterVoicemailManagementEvents(voicemailManagementEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterVoicemailManagementEvents: Unable to unregister for voicemail management events, " + errorText);
			throw new VzVisualVoicemailException("Unable to unregister for voicemail management events", errorText);
		}									
	}

	/**
	 * Deregisters calling class from receiving voicemail server connection events.
	 * 
	 * @param voicemailServerConnectionEventHandler the IVoicemailServerConnection listener
	 *
	 * @throws VzVisualVoicemailException on validation errors and unexpected exceptions
	 */

	@Override
	public void unregisterVoicemailServerConnectionEvents(
			IVoicemailServerConnection voicemailServerConnectionEventHandler)
			throws VzVisualVoicemailException {
		Logger.getInstance().info("VzVisualVoicemailClient:v1.10.1-3-g939bfc6 :unregisterVoicemailServerConnectionEvents:");
		validateClientState("unregisterVoicemailServerConnectionEvents");
		if (voicemailServerConnectionEventHandler == null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterVoicemailServerConnectionEvents: Unable to unregister for voicemail server connection events, voicemailServerConnectionEventHandler invalid, Cannot be null");
			throw new VzVisualVoicemailException("Unable to unregister for voicemail server connection events", "voicemailServerConnectionEventHandler invalid", "Cannot be null");
		}	
		
		// Same failure handling as the other helper unregistrations.
		String errorText = helper.unregisterVoicemailServerConnectionEvents(voicemailServerConnectionEventHandler);
		if (errorText != null) {
			Logger.getInstance().error("VzVisualVoicemailClient::unregisterVoicemailServerConnectionEvents: Unable to unregister for voicemail server connection events, " + errorText);
			throw new VzVisualVoicemailException("Unable to unregister for voicemail server connection events", errorText);
		}		
	}	
}
