/*
 * Emulates the voicemail client API for tests without contacting any server. Each API call
 * validates its input on the caller thread, looks up a preset action response by a two-letter
 * code, and submits a task to the base class pool. That task sleeps, reads or changes the local db
 * through DbUtils, or throws, according to the response's status and delay. Changes a server would
 * report go to the helper as events, at once or later on a separate scheduled pool whose futures
 * are tracked by task id so a reset can cancel them. The singleton is built once by getInstance
 * and torn down by deleteInstance.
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
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.StatusQueryKey;
import com.pelvatix.visualvoicemail.api.enums.SynchType;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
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
import com.pelvatix.visualvoicemail.internal.enums.ApiId;
import com.pelvatix.visualvoicemail.internal.message.ExternalMessage;
import com.pelvatix.visualvoicemail.internal.message.StatusMessage;
import com.pelvatix.visualvoicemail.internal.thread.NamedThreadFactory;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.ExternalMessageUtils;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.PropsUtils;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * VzVisualVoicemailClientTest is the TEST implementation of the VzVisualVoicemail Provisioning and Management API's. 
 * A singleton pattern is used to ensure that only 1 instance is present in the process.
 * The instantiated VzVisualVoicemailClientTest singleton is used to invoke the API's to Get/Set data,
 * execute behaviors and register/unregister for events. Results and their delays are emulated from preset
 * test action responses, and delayed events are delivered through a scheduled delay thread pool.
 */
public class VzVisualVoicemailClientTest extends VzVisualVoicemailClientBase implements IVzVisualVoicemailClient {

	/** Defines the name of the client. */
	private static final String CLIENT_NAME = "ClientTest";
	
	/** Defines the VzVisualVoicemailClientTest singleton instance. */
	private static VzVisualVoicemailClientTest instance = null;
	
	/** Defines a default ActionResponse containing a "SUCCESS" status and a 1000 ms delay */
	private static ActionResponse DefaultResponse = new ActionResponse();

	/** Defines a Thread pool of 10 threads for purposes of simulating manual invocation delay */
	private final ThreadFactory delayPoolThreadFactory; 
	/**
	 * Runs only the delayed event tasks, apart from the base class pool that runs the API
	 * callables. It has ten core threads, so up to ten delayed events can run at the same moment.
	 * Once shutdownNow has been called, schedule throws RejectedExecutionException, and every
	 * trigger method catches that and fires its event immediately instead.
	 */
	private final ScheduledThreadPoolExecutor delayPool;
	
	/** Defines the instance to the VzVisualVoicemailClientTestHelper */
	private VzVisualVoicemailClientTestHelper helper = null;
	
	/** Defines a HashMap a key value representing ActionCode and a value of type ActionResponse */ 
    private HashMap<String, ActionResponse> testActionResponses = null;
    
    /**
     * Guards every read and write of delayScheduled. The map is touched from caller threads
     * (reset), pool threads (scheduling) and delay threads (self-removal), and HashMap itself
     * gives no thread safety.
     */
    private final Object delayScheduledLock;
    /**
     * Maps each pending delayed task's id to its ScheduledFuture so cancelAllScheduledDelays can
     * reach them. A task removes its own entry at the end of its run, using the id it was given
     * before scheduling.
     */
    private HashMap<String, ScheduledFuture<?>> delayScheduled;

	/**
     * Constructor for VzVisualVoicemailClientTest instance. Logs the startup, instantiates the delay thread pool,
     * applies the configuration map and instantiates the VzVisualVoicemailClientTestHelper.
     * @param configMap sets the configuration map of type HashMap<configKey,Object> for client configuration 
     */
    private VzVisualVoicemailClientTest(HashMap<ConfigKey, Object> configMap) {
		// Names the client and fixes the environment to TEST in the base class. initConfigMap may
		// later overwrite environmentType from the ENVIRONMENT_TYPE key, and that value then flows
		// into createDb and every status config stored by submitSetIncomingMessageAsync.
		super( CLIENT_NAME, EnvironmentType.TEST );
		
		delayPoolThreadFactory = new NamedThreadFactory(CLIENT_NAME + "-delay");
		// Thread names come from the client name plus a delay suffix, which makes delayed event
		// threads easy to tell apart in thread dumps from the base class pool threads.
		delayPool = new ScheduledThreadPoolExecutor(10, delayPoolThreadFactory);
		helper = null;
		// Must exist before initConfigMap runs, because parsing the CERT_PINS value inside
		// initConfigMap writes action responses into this map; creating it after the call would
		// throw a NullPointerException during parsing.
		testActionResponses = new HashMap<String, ActionResponse>();
		delayScheduledLock = new Object();
		delayScheduled = new HashMap<String, ScheduledFuture<?>>();
		
        // Log the startup
        Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :ctor:", System.currentTimeMillis());

        // Apply the configuration map
        initConfigMap( configMap );
        
        // Instantiate the VzVisualVoicemailClientTestHelper
        helper = new VzVisualVoicemailClientTestHelper( CLIENT_NAME );
        
        // With this policy a cancelled delayed task is removed from the executor queue at once
        // instead of staying queued until its delay runs out, so a reset that cancels many long
        // delays does not leave them occupying the queue.
        delayPool.setRemoveOnCancelPolicy(true);
	}
    
	/**
	 * Cancels every tracked delayed event; submitResetAsync calls it after the db has been
	 * cleared, so no event scheduled before the reset reaches handlers afterwards. Holding the
	 * lock keeps saveScheduledFuture and removeScheduledFuture from changing the map during
	 * iteration, which would otherwise risk a ConcurrentModificationException.
	 */
	private void cancelAllScheduledDelays() {
		// Synchronize access to critical section
		synchronized (delayScheduledLock) {
			
			// Cancel all delays
			Iterator<String> keys = delayScheduled.keySet().iterator();
			while (keys.hasNext()) {	
				ScheduledFuture<?> scheduleFuture = delayScheduled.get(keys.next());
				// cancel(true) stops a task that has not started and also interrupts one already
				// running on a delay thread; a cancelled task never reaches its own
				// removeScheduledFuture call.
				scheduleFuture.cancel(true);
			}
		}
	}

    /**
     * Cancels all the tasks of the Thread pool and deletes the VzVisualVoicemailClientTest singleton instance.
     */
	public static void deleteInstance() {	
        // Tears down in a fixed order: the delay pool is stopped first so no delayed event is
        // started while the db is closing, then the API pool, then the db. shutdownNow interrupts
        // running tasks and discards queued ones, so pending futures and events are lost. Clearing
        // the reference lets the next getInstance build a fresh client and rerun initConfigMap.
        // With no instance the call does nothing.
        if ( instance != null) 
        {
            // Shutdown the delayThreadPool 
        	instance.delayPool.shutdownNow();
        	
            // Shutdown the asycThreadPool 
            instance.pool.shutdownNow();
            
            // Close client db connection
            DbUtils.getInstance().closeDb();

            // Delete instance
            instance = null;
        }
	}
	
	/**
	 * Invokes an asynchronous request for deleting the VzVisualVoicemailGreeting associated with the client.
	 * @param voicemailGreetingId the Id of the Greeting to be deleted
	 * @throws VzVisualVoicemailException thrown when client is in the wrong state
	 * @return the true/false status of delete request
	 */
	private Future<Boolean> deleteVoicemailGreetingInternalAsync( final String voicemailGreetingId, final ApiId api ) throws VzVisualVoicemailException {

		// Shared by deleteVoicemailGreetingAsync and submitDeleteVoicemailGreetingAsync; api only
		// changes the text of logs and exceptions. The checks up to the submit run on the caller
		// thread and throw directly from this method, before any task is queued.
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": voicemailGreetingId = " + voicemailGreetingId );
		
		// Validate client state
		validateClientState( api.toString() );
		
		// Validate provisioning state/voicemailGreetingId
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}
		
		// Only null or empty ids are rejected here; an id that is well formed but unknown passes
		// and is caught later inside the task.
		if ( ( voicemailGreetingId == null ) || voicemailGreetingId.equals("") )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter validation error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Cannot be null or empty" );
			throw new VzVisualVoicemailException( "Parameter validation error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Cannot be null or empty" );
		}	

		// The response is read once, when the call is made, and captured by the callable. With no
		// DG entry configured, DefaultResponse applies, meaning success with the event fired after
		// 1000 ms.
		final ActionResponse ar = getActionResponse( "DG" );
		
		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
										
					Boolean ret = false;
					
					// On success the lookup runs on the pool thread, so an unknown id or a
					// phone-number greeting throws inside the callable and reaches the caller as
					// the cause of an ExecutionException from Future.get, not from this method.
					if ( ar.status.equals( "S" ) )
					{
						// Pull greeting out of db using greetingId
						IVzGreeting curVg = DbUtils.getInstance().getVoicemailGreeting( voicemailGreetingId );
						if ( curVg == null )
						{
							Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter verification error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Greeting not found" ); 
							throw new VzVisualVoicemailException( "Parameter verification error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Greeting not found" );
						}
						else if ( curVg.getType() == GreetingType.PHONENUMBER )
						{
							// Greetings of type PHONENUMBER are refused; every other type goes on
							// to the DELETE event.
							Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter verification error, voicemailGreetingId invalid [" + voicemailGreetingId + "], GreetingType PhoneNumber cannot be deleted" );
							throw new VzVisualVoicemailException( "Parameter verification error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "GreetingType PhoneNumber cannot be deleted" );
						}
						
						Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": greeting = " + curVg.toDebugString() );
						
						// Trigger external event for existing greeting emulating async deletion
						triggerVoicemailManagementGreetingEvent( VoicemailMessageManagementType.DELETE, curVg, ar.delay, false );		
						
						// True means the DELETE event was handed on, not that handlers have seen
						// it: with a positive ar.delay it fires later on a delay thread. The task
						// makes no db change of its own.
						ret = true;
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						// N and F both emulate a refusal: the task waits ar.delay ms and returns
						// false. An interrupt ends the wait early and the task still returns
						// normally with the same result.
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						// E waits like N and F, then throws, so Future.get reports an
						// ExecutionException after about ar.delay ms. parseTestConfiguration
						// stores no status other than S, N, F or E, and the default is S, so one
						// of these branches always applies.
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Exception during " + api );
						throw new VzVisualVoicemailException( "Exception during " + api );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret );
					
					return ret;
				}
			}		
		);
	}
	
	/**
	 * Invokes an asynchronous request for deleting the VzVisualVoicemailMessage associated with the client.
	 * @param voicemailMessageId the Id of the Message to be deleted
	 * @throws VzVisualVoicemailException thrown when client is in the wrong state
	 * @return the true/false status of delete request
	 */
	private Future<Boolean> deleteVoicemailMessageInternalAsync( final String voicemailMessageId, final ApiId api ) throws VzVisualVoicemailException {

		// Same flow as the greeting delete, under action code DM; here the only check inside the
		// task is that the message exists, and any message type can be deleted.
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": voicemailMessageId = " + voicemailMessageId );
		
		// Validate client state
		validateClientState( api.toString() );
		
		// Validate provisioning state/voicemailMessageId
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}
		
		if ( ( voicemailMessageId == null ) || voicemailMessageId.equals("") )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter validation error, voicemailMessageId invalid [" + voicemailMessageId + "], Cannot be null or empty" );
			throw new VzVisualVoicemailException( "Parameter validation error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Cannot be null or empty" );
		}	

		final ActionResponse ar = getActionResponse( "DM" );
		
		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
										
					Boolean ret = false;
					
					if ( ar.status.equals( "S" ) )
					{						
						// Pull message out of db using messageId
						IVzVoicemail curVm = DbUtils.getInstance().getVoicemailMessage( voicemailMessageId );
						if ( curVm == null )
						{
							Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter verification error, voicemailMessageId invalid [" + voicemailMessageId + "], Voicemail message not found" ); 
							throw new VzVisualVoicemailException( "Parameter verification error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Voicemail message not found" );
						}
							
						// ret is set before the trigger. With a delay of 0 or less the trigger
						// calls the helper synchronously on this pool thread, so handlers run
						// before the future completes; a positive delay moves the handlers to a
						// delay thread.
						ret = true;
					
						// Trigger external event for existing message emulating async deletion
						triggerVoicemailManagementMessageEvent( VoicemailMessageManagementType.DELETE, curVm, ar.delay );					
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
												
						Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Exception during " + api );
						throw new VzVisualVoicemailException( "Exception during " + api );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret );
					
					return ret;
				}
			}		
		);
	}
	
	/**
	 * Fetches the preset ActionResponse for an action code from the test action responses. 
	 * @param actionCode the action code of the preset ActionResponse
	 * @return the preset action response, or the default when none is set
	 */
	private ActionResponse getActionResponse( String actionCode ) {
		
		// A plain lookup by action code. Codes never configured, and entries that
		// parseTestConfiguration rejected, fall back to the shared DefaultResponse (S, 1000 ms).
		// The map is only written during construction, through initConfigMap.
		ActionResponse ret = testActionResponses.get( actionCode );
		if ( ret == null )
		{	
			// Use default
			ret = DefaultResponse;
		}
		
		return ret;
	}
	
	/**
     * Singleton method for VzVisualVoicemailClientTest instances without ConfigKey properties require to be set. The configuration
	 * map is set to null and thus a 'Test' VzVisualVoicemailClientTest singleton instance is returned
     */
    public static synchronized VzVisualVoicemailClientTest getInstance() {

    	// Passing null makes initConfigMap skip all of its work: no logging or db implementation,
    	// no db creation and no action responses. clientState therefore stays as the base class
    	// set it, and every action code uses DefaultResponse. Synchronized on the class so two
    	// threads cannot both build an instance.
    	if ( instance == null )
        {
    		instance = new VzVisualVoicemailClientTest( null );
        }
        
        return instance;
    }

	/**
	 * Returns an instance of the 'VzVisualVoicemailClientTest', or a cached instance if it is already created.
	 *	 
	 * @param configMap Key/Value map used to supply client configuration properties.  
	 * <pre>
	 * KEY                      VALUE                                        DEFAULT
	 *    ENVIRONMENT_TYPE         EnvironmentType                              TEST
	 *    DB_BOOTSTRAP_ON_START    Boolean                                      false
	 *    DB_IMPL                  DefaultDbImplType                            MEMORY
	 *    LOGGING_IMPL             DefaultImplType                              JAVA when not of type DefaultImplType
	 *    DB_DIRECTORY             String path to db directory                  null
	 *    ATTACHMENT_DIRECTORY     String path to attachment directory          ""
	 *    IMPL_CONTEXT             null for Java, context object for Android    null
	 *    LOG_LEVEL                LogLevel                                     unchanged
	 *    CRYPTO_KEY               String for encrypting/decrypting             ""
	 *    CERT_PINS                String of test action responses "AC;S;delay,..."  null
	 * </pre>
	 */
	public static synchronized VzVisualVoicemailClientTest getInstance( HashMap< ConfigKey, Object > configMap ) {

        // The map is applied only when the singleton is first built; if an instance exists, a
        // different configMap is ignored silently, so new settings need deleteInstance first. The
        // CERT_PINS value carries the action responses, and an FF;S;n part in it also yields the
        // number handed to the db implementation.
        if ( instance == null )
        {
        	instance = new VzVisualVoicemailClientTest( configMap );
        }
        
        return instance;
	}

	/**
	 * Extracts the values for the ConfigKeys LOG_LEVEL, CRYPTO_KEY, LOGGING_IMPL, DB_IMPL, DB_DIRECTORY, 
	 * DB_BOOTSTRAP_ON_START, ATTACHMENT_DIRECTORY, ENVIRONMENT_TYPE, CERT_PINS and IMPL_CONTEXT from the configMap,
	 * creates the default implementations and the client db
	 * @param configMap the configuration map populated for client configuration
	 */
	private void initConfigMap( HashMap<ConfigKey,Object> configMap ) {

		// Set the ConfigMap default values
		if ( configMap != null )
        {
			// Initialize vars
			boolean isAndroid = VisualVoicemailUtils.getInstance().isAndroid();
			// Values used for keys absent from the map: no log level change, no logging
			// implementation, db implementation decided after the loop, no bootstrap, no db
			// directory, no context and an empty crypto key.
			DefaultDbImplType curDbImplType = null;
			DefaultImplType curLoggingImplType = null;
			LogLevel curLogLevel = null;			
			Boolean curDbBootstrapOnStart = false;
			String curDbDirectory = null;
			Object curImplContext = null;
			String curCryptoKey = "";		
			// Holds the number parsed from an FF;S;n part of CERT_PINS; curCertPinsSet records
			// whether such a part was found. Both are passed on to DbUtils.createDefaultImpl.
			Long curCertPins = null;
			Boolean curCertPinsSet = false;
			// One baseline time shared by all logStartup calls in this method.
			long startupStartTime = System.currentTimeMillis();
			
			// Validate all the ConfigMap keys
			Iterator<ConfigKey> iterator = configMap.keySet().iterator();
			while ( iterator.hasNext() )
			{
				ConfigKey key = iterator.next();
				// Keys are handled independently, in whatever order the HashMap yields them. Each
				// value is type-checked; a wrong type either falls back to a default with a
				// warning or is ignored, and never stops startup.
				Object value = configMap.get( key );
				
				// Mask the crypto key
				Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + " = " + ( key == ConfigKey.CRYPTO_KEY ? "****" : value ), startupStartTime );
				
				// A wrong type sets TEST explicitly, which matches the value the constructor
				// already passed to the base class.
				if ( key == ConfigKey.ENVIRONMENT_TYPE )
				{
					if ( value instanceof EnvironmentType )
					{
						environmentType = (EnvironmentType) value;	
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + "." + value + ": Not of type EnvironmentType, defaulting to Test", startupStartTime );
						environmentType = EnvironmentType.TEST;
					}
				}
				else if ( key == ConfigKey.CERT_PINS )
				{
					// Non-String values are ignored without a warning. Parsing fills
					// testActionResponses as a side effect; for example "DM;F;250,FF;S;4096"
					// stores DM as F with 250 ms, returns 4096 and so sets curCertPinsSet.
					if ( value instanceof String )
					{				
						curCertPins = parseTestConfiguration( (String)value );
						if ( curCertPins != null )
						{
							curCertPinsSet = true;
						}
					}
				}
				else if ( key == ConfigKey.ATTACHMENT_DIRECTORY )
				{
					// Writes the base class attachmentDirectory field directly. Whatever ends up
					// there is checked after the loop and reset to empty if null, missing or not a
					// directory.
					if ( value instanceof String )
					{		
						this.attachmentDirectory = (String) value;
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + "." + value + ": Cannot use directory, not of type String", startupStartTime );
					}
				}
				else if ( key == ConfigKey.DB_DIRECTORY )
				{
					if ( value instanceof String )
					{		
						curDbDirectory = (String) value;
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + "." + value + ": Cannot use directory, not of type String", startupStartTime );
					}
				}
				else if ( key == ConfigKey.DB_BOOTSTRAP_ON_START )
				{
					// A wrong type leaves the false default, which is then passed to
					// createDefaultImpl.
					if ( value instanceof Boolean )
					{		
						curDbBootstrapOnStart = (Boolean) value;
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + "." + value + ": Not of type Boolean, defaulting to false", startupStartTime );
					}
				}				
				else if ( key == ConfigKey.LOGGING_IMPL )
				{
					// A value of the wrong type still installs the JAVA logging implementation,
					// whereas leaving the key out installs none at all.
					if ( value instanceof DefaultImplType )
					{		
						curLoggingImplType = (DefaultImplType) value;
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + "." + value + ": Cannot use implementation class, not of type DefaultImplType, defaulting to Java", startupStartTime );
						curLoggingImplType = DefaultImplType.JAVA;
					}
				}
				else if ( key == ConfigKey.DB_IMPL )
				{
					// A wrong type falls back to MEMORY here; leaving the key out reaches the same
					// MEMORY default after the loop, with its own warning.
					if ( value instanceof DefaultDbImplType )
					{		
						curDbImplType = (DefaultDbImplType) value;
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + key.toString() + "." + value + ": Cannot use implementation class, not of type DefaultDbImplType, defaulting to Memory", startupStartTime );
						curDbImplType = DefaultDbImplType.MEMORY;
					}
				}
				else if ( key == ConfigKey.IMPL_CONTEXT )
				{
					// Taken as-is, including null, and handed to the db, file and props
					// implementations.
					curImplContext = value;
				}
				else if ( key == ConfigKey.LOG_LEVEL )
				{
					// A value that is not a LogLevel is ignored without a warning, leaving the
					// current level in place.
					if ( value instanceof LogLevel )
					{
						curLogLevel = (LogLevel) value;
					}
				}
				else if ( key == ConfigKey.CRYPTO_KEY )
				{
					// A non-String value leaves the empty-string default. The key is used twice
					// later: for FileUtils.init and for createDb.
					if ( value instanceof String )
					{				
						curCryptoKey = (String) value;
					}
				}
			}
			
			// Set user preferred log level
			if ( curLogLevel != null )
			{
				// Applied before the logging implementation is registered, so the chosen level
				// governs the startup logs that follow.
				Logger.getInstance().setLoggingLevel(curLogLevel);
			}
			
			// Create Default Logging Impl
			if ( curLoggingImplType != null )
			{ 
				try {
					// A registration failure is logged and startup continues without the default
					// logging implementation.
					Logger.getInstance().registerDefaultLoggingEvents( curLoggingImplType );
				} catch (VzVisualVoicemailException e) {
					Logger.getInstance().logStartup(LogLevel.ERROR, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.LOGGING_IMPL.toString() + "." + curLoggingImplType.toString() + ": Exception cuaght: " + e.getMessage(), startupStartTime, e );
				}	
			}

			// Create Default Db Impl
			if ( curDbImplType == null )
			{
				Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.DB_IMPL.toString() + ": Not specified, defaulting to Memory", startupStartTime );
				// Guarantees the db implementation type is non-null before createDefaultImpl and
				// before it is used in the error log below.
				curDbImplType = DefaultDbImplType.MEMORY;
			}
			try
			{
				// A failure here is only logged; the method still continues to createDb, whose
				// result alone decides clientState.
				DbUtils.getInstance().createDefaultImpl( ClientType.TEST, curDbImplType, curImplContext, curDbBootstrapOnStart, curCertPinsSet, curCertPins );
			}
			catch ( VzVisualVoicemailException e )
			{
				Logger.getInstance().logStartup(LogLevel.ERROR, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.DB_IMPL.toString() + "." + curDbImplType.toString() + ": Exception caught: " + e.getMessage(), startupStartTime, e );
			}
			
			// Populate a Java/Android File Impl
			DefaultImplType fileImplType = DefaultImplType.JAVA;
			// File and props implementations follow the runtime platform reported by
			// VisualVoicemailUtils, not any config key.
			if ( isAndroid )
			{
				fileImplType = DefaultImplType.ANDROID;
			}
			try
			{
				FileUtils.getInstance().createDefaultImpl( fileImplType, curImplContext );
			}
			catch ( VzVisualVoicemailException e )
			{
				Logger.getInstance().logStartup(LogLevel.ERROR, "VzVisualVoicemailClientTest::initConfigMap: FileImpl." + fileImplType + ": Exception caught: " + e.getMessage(), startupStartTime, e );
			}
			
			// Validate the attachment directory
			if ( this.attachmentDirectory == null )
			{				
				// A null field is replaced by an empty string after a warning; an empty string
				// skips the filesystem checks below entirely.
				Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Invalid, Cannot be null", startupStartTime );
				this.attachmentDirectory = "";
			}
			else if ( !this.attachmentDirectory.equals("") )
			{
				try
				{
					// A non-empty directory must exist and be a directory. Either check failing,
					// or an exception from FileUtils, resets it to empty rather than failing
					// startup.
					if ( !FileUtils.getInstance().existsDirectory( this.attachmentDirectory, false ) )
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Invalid, Does not exist", startupStartTime );
						this.attachmentDirectory = "";
					}
					else if ( !FileUtils.getInstance().isDirectory( this.attachmentDirectory ) )
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Invalid, Not a directory", startupStartTime );
						this.attachmentDirectory = "";
					}
				}
				catch ( VzVisualVoicemailException e )
				{
					Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::initConfigMap: " + ConfigKey.ATTACHMENT_DIRECTORY.toString() + ": Exception caught: " + e.getMessage(), startupStartTime, e );
					this.attachmentDirectory = "";
				}
			}

			// Populate a Java/Android Props Impl
			DefaultImplType propsImplType = DefaultImplType.JAVA;
			if ( isAndroid )
			{
				propsImplType = DefaultImplType.ANDROID;
			}
			try
			{
				PropsUtils.getInstance().createDefaultImpl( propsImplType, curImplContext );
			}
			catch ( VzVisualVoicemailException e )
			{
				Logger.getInstance().logStartup(LogLevel.ERROR, "VzVisualVoicemailClientTest::initConfigMap: PropsImpl." + propsImplType + ": Exception caught: " + e.getMessage(), startupStartTime, e );
			}
			
			// Validate client DB
			FileUtils.getInstance().init( curCryptoKey );
			// FileUtils is initialised with the crypto key before the db is created. createDb's
			// boolean is the only switch for clientState: true gives OK and dumps the db, false
			// gives DB_ENCRYPTION_ERROR.
			boolean dbEncryptionOk = DbUtils.getInstance().createDb( curDbDirectory, 1, curCryptoKey, ClientType.TEST, environmentType );
			if ( dbEncryptionOk )
			{
				clientState = ClientState.OK;
				Logger.getInstance().logStartup(LogLevel.INFO, "VzVisualVoicemailClientTest::initConfigMap: dbEncryptionOk = " + dbEncryptionOk + ", clientState = " + clientState.getValue(), startupStartTime );
				DbUtils.getInstance().dumpDb();
			}
			else
			{
				clientState = ClientState.DB_ENCRYPTION_ERROR;			
				Logger.getInstance().logStartup(LogLevel.ERROR, "VzVisualVoicemailClientTest::initConfigMap: dbEncryptionOk = " + dbEncryptionOk + ", clientState = " + clientState.getValue(), startupStartTime );
			}
        }
	}	

	/**
	 * Invokes an asynchronous request to mark the VoicemailMessage indicated by voicemailMessage id as seen within the system.
	 * @param voicemailMessageId the Id of the VoicemailMessage to be marked as seen
	 * @throws VzVisualVoicemailException thrown when the client is in the wrong state
	 * @return the true/false status of the request for VoicemailMessage being seen
	 */
	private Future<Boolean> markVoicemailMessageSeenInternalAsync( final String voicemailMessageId, final ApiId api ) throws VzVisualVoicemailException {

		// Shared by markVoicemailMessageSeenAsync and submitMarkVoicemailMessageSeenAsync under
		// action code MS; null or empty ids and an unprovisioned client throw on the caller
		// thread.
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": voicemailMessageId = " + voicemailMessageId );
		
		// Validate client state
		validateClientState( api.toString() );
		
		// Validate provisioning state/voicemailMessageId
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}
		
		if ( ( voicemailMessageId == null ) || voicemailMessageId.equals("") )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter validation error, voicemailMessageId invalid [" + voicemailMessageId + "], Cannot be null or empty" );
			throw new VzVisualVoicemailException( "Parameter validation error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Cannot be null or empty" );
		}	
		
		final ActionResponse ar = getActionResponse( "MS" );

		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
					
					Boolean ret = false;
					
					// On success the message is fetched inside the task, so an unknown id surfaces
					// only through Future.get as an ExecutionException.
					if ( ar.status.equals( "S" ) )
					{
						// Make sure valid voicemailMessage id
						IVzVoicemail vm = DbUtils.getInstance().getVoicemailMessage( voicemailMessageId );
						if ( vm == null )
						{
							Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter verification error, voicemailMessageId invalid [" + voicemailMessageId + "], Voicemail message not found" );
							throw new VzVisualVoicemailException( "Parameter verification error", "voicemailMessageId invalid [" + voicemailMessageId + "]", "Voicemail message not found" );
						}
						
						Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": vm = " + vm.toDebugString() );
						
						// Change its unseen state
						if ( vm.getUnseenFlag() )
						{
							// Set the new unseen
							vm.setUnseenFlag( false );
							
							Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": newVm = " + vm.toDebugString() );
							
							// Trigger external event
							triggerVoicemailManagementMessageEvent( VoicemailMessageManagementType.UPDATE, vm, ar.delay );
							
							// Only a message that was still unseen produces an UPDATE event and
							// true. The flag is cleared on the object returned from the db, and
							// that same object is what the event carries.
							ret = true;					
						}
						else
						{
							// An already seen message gives a warning, no event and false, unlike
							// an already active greeting in the set-active task, which still
							// returns true.
							Logger.getInstance().warn( "VzVisualVoicemailClientTest::" + api + ": unseenFlag already cleared" );
						}
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Exception during " + api );
						throw new VzVisualVoicemailException( "Exception during " + api );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	/**
	 * Parses and stores the test action responses, given as comma separated "actionCode;status;delay" parts.
	 * @param testConfigurationContent the test contents representing action responses
	 * @return the value configured for the FF action code, or null when not set
	 */
	private Long parseTestConfiguration(String testConfigurationContent) {		
		
		// Example: "VM;S;0,GA;E;300,FF;S;2048" gives VM success with no delay, makes GA throw
		// after 300 ms, and returns 2048. Returns null for null or empty input, or when no FF part
		// has status S.
		Long ret = null;
		
		if ( ( testConfigurationContent != null ) && !testConfigurationContent.equals( "" ) )
		{
			// Parts are split on commas and fields on semicolons, with no trimming, so "DM; S;10"
			// has status " S" and is rejected, and " DM;S;10" has an unknown action code.
			String[] parts = testConfigurationContent.split( "," );
			if ( ( parts != null ) && ( parts.length > 0 ) )
			{
				long startupStartTime = System.currentTimeMillis();
				for ( int i = 0; i < parts.length; ++i )
				{
					String part = parts[ i ];
					
					String[] subParts = part.split( ";" );
					// Exactly three fields are required. String.split drops trailing empty fields,
					// so "DM;S;" yields only two and is skipped, as is "DM;S;10;x" with four.
					if ( ( subParts != null ) && ( subParts.length == 3 ) )
					{
						// Parse SubParts[0] for ActionCode
						String actionCode = subParts[ 0 ];
						// FF is handled apart from the action codes: it stores no ActionResponse
						// and only its S status is used, its third field becoming the returned
						// value. With several FF;S parts the last one wins.
						if ( actionCode.equals( "FF" ) )
						{
							// Parse SubParts[1] for Status
							String status = subParts[ 1 ];
							if ( status.equals( "S" ) )
							{
								// Parse SubParts[2] for the value
								long fileSize = 0;
								try {
									// A non-numeric value logs a warning and yields 0, which still
									// counts as set; for example "FF;S;x" returns 0.
									fileSize = Long.parseLong( subParts[ 2 ] );
								} 
								catch (NumberFormatException e) 
								{
									Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::parseTestConfiguration: delay not valid [" + subParts[2] + "] for part [" + part + "], 0 is being used", startupStartTime, e );
								}
								
								ret = fileSize;
							}
						}
						else if ( actionCode.equals( "SI" ) || actionCode.equals( "IP" ) || actionCode.equals( "RS" ) || actionCode.equals( "BS" ) ||
								actionCode.equals( "VC" ) || actionCode.equals( "VU" ) || actionCode.equals( "DM" ) || actionCode.equals( "MS" ) || 
								actionCode.equals( "GA" ) || actionCode.equals( "GT" ) || actionCode.equals( "DG" ) || actionCode.equals( "VM" ) || 
								actionCode.equals( "AT" ) || actionCode.equals( "UC" ) || actionCode.equals( "VG" ) || actionCode.equals( "AC" ) )
						{
							// Parse SubParts[1] for Status
							String status = subParts[ 1 ];
							// Only S, N, F and E are stored, so the callables never see any other
							// status for a configured code.
							if ( status.equals( "S" ) || status.equals( "N" ) || status.equals( "F" ) || status.equals( "E" ) )
							{									
								// Parse SubParts[2] for delay
								long delay = 0;
								try {
									// A non-numeric delay falls back to 0 with a warning. A
									// negative number is stored as given and, like 0, makes the
									// callables skip sleeping and the trigger methods fire
									// immediately.
									delay = Long.parseLong( subParts[ 2 ] );
								} 
								catch (NumberFormatException e) 
								{
									Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::parseTestConfiguration: delay not valid [" + subParts[2] + "] for part [" + part + "], 0 is being used", startupStartTime, e );
								}
														
								// Set action response for the action code
								ActionResponse ar = new ActionResponse( status, delay );
								// A later part with the same code replaces an earlier one, so
								// "DM;S;10,DM;E;20" leaves DM throwing after 20 ms.
								testActionResponses.put( actionCode, ar );
							}
							else
							{
								Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::parseTestConfiguration: status not valid [" + status + "] for part [" + part + "]", startupStartTime );
							}
						}
						else
						{
							Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::parseTestConfiguration: action not valid [" + actionCode + "] for part [" + part + "]", startupStartTime );
						}
					}
					else
					{
						Logger.getInstance().logStartup(LogLevel.WARN, "VzVisualVoicemailClientTest::parseTestConfiguration: part does not contain 3 sub parts: " + part, startupStartTime );
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Removes the saved scheduled future of a task.
	 * @param taskId the Id of the scheduled task
	 */
	private void removeScheduledFuture(String taskId) {
	
		// Synchronize access to critical section
		synchronized (delayScheduledLock) {
			
			// Called by each delayed task at the end of its run; an id that is not present is
			// simply ignored.
			if (delayScheduled.containsKey(taskId)) {
				delayScheduled.remove(taskId);
			}
		}	
	}
	
	/**
	 * Saves the scheduled future of a task unless one is already saved for it.
	 * @param taskId the Id of the scheduled task
	 * @param scheduledFuture the new schedule task
	 */
	private void saveScheduledFuture(String taskId, ScheduledFuture<?> scheduledFuture) {
		
		// Synchronize access to critical section
		synchronized (delayScheduledLock) {
			
			// If an id is ever present already, the first future is kept and the new one is not
			// tracked.
			if (!delayScheduled.containsKey(taskId)) {
				delayScheduled.put(taskId, scheduledFuture);
			}
		}
	}
	
	/**
	 * Invokes an asynchronous request to set the active greeting flag to true.
	 * @param voicemailGreetingId the Id of the Greeting to be set active
	 * @throws VzVisualVoicemailException thrown when client is in wrong state
	 * @return true when the request of greeting setting active is completed successfully
	 */
	private Future<Boolean> setVoicemailGreetingActiveInternalAsync( final String voicemailGreetingId, final ApiId api ) throws VzVisualVoicemailException {

		// Shared by the two set-active APIs under action code GT. Only the greeting fetched from
		// the db is touched, and it is reported through an UPDATE event; no other greeting is
		// changed by this task.
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": voicemailGreetingId = " + voicemailGreetingId );
		
		// Validate client state
		validateClientState( api.toString() );
		
		// Validate provisioning state/voicemailGreetingId
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}
		
		if ( ( voicemailGreetingId == null ) || voicemailGreetingId.equals("") )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter validation error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Cannot be null or empty" );
			throw new VzVisualVoicemailException( "Parameter validation error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Cannot be null or empty" );
		}	

		final ActionResponse ar = getActionResponse( "GT" );

		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
					
					Boolean ret = false;
					
					if ( ar.status.equals( "S" ) )
					{
						// Make sure valid voicemailGreeting id
						IVzGreeting vg = DbUtils.getInstance().getVoicemailGreeting( voicemailGreetingId );
						if ( vg == null )
						{
							Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter verification error, voicemailGreetingId invalid [" + voicemailGreetingId + "], Greeting not found" );
							throw new VzVisualVoicemailException( "Parameter verification error", "voicemailGreetingId invalid [" + voicemailGreetingId + "]", "Greeting not found" );
						}
						
						Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": greeting = " + vg.toDebugString() );
						
						// Change its active state
						if ( !vg.getActiveFlag() )
						{
							// Set the new active flag
							vg.setActiveFlag( true );
							
							Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": newGreeting = " + vg.toDebugString() );
							
							// Trigger external event
							triggerVoicemailManagementGreetingEvent( VoicemailMessageManagementType.UPDATE, vg, ar.delay, false );
						}
						else
						{
							Logger.getInstance().warn( "VzVisualVoicemailClientTest::" + api + ": greeting already active" );
						}
						
						// True is returned whenever the greeting exists, whether or not it was
						// already active; only the inactive case triggers an UPDATE event.
						ret = true;						
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {						
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Exception during " + api );
						throw new VzVisualVoicemailException( "Exception during " + api );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	/**
	 * Adds a new greeting with its attachment and sets the active flag to true indicating a user specified addition of new Greeting.
	 * @param greetingType the type of the greeting for new Greeting indicated to be set active
	 * @param greetingMap the greeting Map containing the data path, data file, content type and content duration
	 * @param deleteGreetingsOfSameTypeFlag indicates if any greeting that are of the same GreetingType must be removed
	 * @throws VzVisualVoicemailException thrown when client is in wrong state
	 * @return true when the request of new greeting added is set active successfully
	 */
	private Future<Boolean> setVoicemailNewGreetingActiveInternalAsync( final GreetingType greetingType, final HashMap<GreetingKey,String> greetingMap, final boolean deleteGreetingsOfSameTypeFlag, final ApiId api ) throws VzVisualVoicemailException {

		// Shared by the two new-greeting APIs under action code GA. Parameter rules come from the
		// base class validateSetVoicemailNewGreetingActiveParams, and a non-null ValidationStatus
		// becomes an exception on the caller thread.
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": greetingType = " + greetingType + ", greetingMap = " + VisualVoicemailUtils.getInstance().toGreetingKeyConcatStr( greetingMap ) + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag );
		
		// Validate client state
		validateClientState( api.toString() );
		
		// Validate provisioning state
		if ( !isProvisioned() )
		{	
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}		
		
		ValidationStatus status = validateSetVoicemailNewGreetingActiveParams( greetingType, greetingMap );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Parameter validation error, " + status.reason + ", " + status.subreason );
			throw new VzVisualVoicemailException( "Parameter validation error", status.reason, status.subreason );
		}
		
		final ActionResponse ar = getActionResponse( "GA" );

		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
					
					Boolean ret = false;
					
					if ( ar.status.equals( "S" ) )
					{						
						// One timestamp feeds both generated ids and is passed twice to
						// createVoicemailGreeting, so greeting and attachment are tied to the same
						// creation time.
						long greetingTimeMillis = System.currentTimeMillis();
						String voicemailGreetingId = VisualVoicemailUtils.getInstance().generateUniqueGreetingId( greetingTimeMillis );
						String attachmentId = VisualVoicemailUtils.getInstance().generateUniqueAttachmentId( greetingTimeMillis );
						
						String path = greetingMap.get(GreetingKey.DATA_PATH);
						String filename = greetingMap.get(GreetingKey.DATA_FILE);
						String mimeType = greetingMap.get(GreetingKey.CONTENT_TYPE);
						Integer duration = VisualVoicemailUtils.getInstance().convertToInteger( greetingMap.get( GreetingKey.CONTENT_DURATION ) );
												
						// Determine file size
						long fileSize = 0;
						try
						{
							// findFile may locate the file somewhere other than DATA_PATH; when it
							// returns null the given path is tried as is. Any failure finding or
							// sizing the file leaves the size at 0 and does not stop the request.
							String dataPathFound = FileUtils.getInstance().findFile( path, filename );
							if ( dataPathFound == null )
							{
								dataPathFound = path;
							}
							
							fileSize = FileUtils.getInstance().size( dataPathFound + File.separator + filename );
						}
						catch ( VzVisualVoicemailException e )
						{
							// Keep file size 0
						}
						
						// Create VoicemailGreeting instance
						IVzGreeting vg = DbUtils.getInstance().createVoicemailGreeting( voicemailGreetingId, greetingType, greetingTimeMillis, greetingTimeMillis, duration, true, attachmentId );
						
						// Create VoicemailAttachment instance
						String attachmentFilenameSuffix = VisualVoicemailUtils.getInstance().getFileExtension( mimeType );
						// The stored file name is the attachment id plus the extension derived
						// from the MIME type, so two greetings made from the same source file
						// still get distinct stored names.
						String attachmentFilename = attachmentId + attachmentFilenameSuffix;
						IVzAttachment va = DbUtils.getInstance().createVoicemailAttachment( attachmentId, attachmentDirectory, attachmentFilename, mimeType, fileSize, voicemailGreetingId );
						
						// The db records are created before the copy, so if copying fails the task
						// throws, through Future.get, with the greeting and attachment already
						// created and no event sent.
						boolean copyDataOk = FileUtils.getInstance().copyFile( path, filename, attachmentDirectory, attachmentFilename, true );
						if ( !copyDataOk )
						{
							Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Internal error, Processing inputs, Cannot copy data file" );
							throw new VzVisualVoicemailException( "Internal error", "Processing inputs", "Cannot copy data file" );
						}
						
						// Trigger external event
						Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": newGreeting = " + vg.toDebugString() );
						// The greeting ADD event uses ar.delay and the attachment ADD event
						// ar.delay + 500, so with the default 1000 ms handlers see the greeting at
						// about 1000 ms and its attachment at about 1500 ms; with a delay of 0 the
						// greeting fires at once and the attachment 500 ms later.
						triggerVoicemailManagementGreetingEvent( VoicemailMessageManagementType.ADD, vg, ar.delay, deleteGreetingsOfSameTypeFlag );
						Logger.getInstance().debug( "VzVisualVoicemailClientTest::" + api + ": newAttachment = " + va.toDebugString() );
						triggerVoicemailManagementAttachmentEvent( VoicemailMessageManagementType.ADD, va, ar.delay + 500 );	
						
						ret = true;
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::" + api + ": Exception during " + api );
						throw new VzVisualVoicemailException( "Exception during " + api );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :" + api + ": ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	/**
	 * Triggers an attachment management event without refreshing the attachment from the db.
	 * @param eventType the type of action for triggering attachment management event
	 * @param curVa the instance of VzVisualVoicemailAttachment for the event
	 * @param delayMillis the delay before the event is triggered
	 */
	private void triggerVoicemailManagementAttachmentEvent( VoicemailMessageManagementType eventType, IVzAttachment curVa, long delayMillis ) {
		// Use default false
		triggerVoicemailManagementAttachmentEvent( eventType, curVa, delayMillis, false );
	}

	/**
	 * Triggers a greeting management event without refreshing the greeting from the db.
	 * @param eventType the type of action for triggering greeting management event
	 * @param curVg the instance of VzVisualVoicemailGreeting for the event
	 * @param delayMillis the delay before the event is triggered
	 * @param deleteGreetingsOfSameTypeFlag indicates if greetings of the same GreetingType must be removed on add
	 */
	private void triggerVoicemailManagementGreetingEvent( VoicemailMessageManagementType eventType, IVzGreeting curVg, long delayMillis, boolean deleteGreetingsOfSameTypeFlag ) {
		// Use default false for useDbRefresh
		triggerVoicemailManagementGreetingEvent( eventType, curVg, delayMillis, false, deleteGreetingsOfSameTypeFlag );
	}
	
	/**
	 * Triggers a message management event without refreshing the message from the db.
	 * @param eventType the type of action for triggering message management event
	 * @param curVm the instance of VzVisualVoicemailMessage for the event
	 * @param delayMillis the delay before the event is triggered
	 */
	private void triggerVoicemailManagementMessageEvent( VoicemailMessageManagementType eventType, IVzVoicemail curVm, long delayMillis ) {
		// Use default false
		triggerVoicemailManagementMessageEvent( eventType, curVm, delayMillis, false );
	}

	/**
	 * Initialize, validate and trigger the event arguments for type of VoicemailServerConnectionEvent When an error text and description is not sent
	 * @param action the action for which the event arguments need to be initialized for triggering VoicemailServerConnectionEvent
	 */
	private void triggerVoicemailServerConnectionEvent( VoicemailServerConnectionEvent action, long delayMillis ) {
		// Null error text and description leave those fields of the event args unset.
		triggerVoicemailServerConnectionEvent( action, delayMillis, null, null );
	}

	@Override
	public Future<Boolean> deleteVoicemailGreetingAsync( String voicemailGreetingId )
			throws VzVisualVoicemailException {
		// The plain and submit variants of each delete, mark-seen and set-active API share one
		// internal method and one action code; only the ApiId passed in differs.
		return deleteVoicemailGreetingInternalAsync( voicemailGreetingId, ApiId.DELETE_VOICEMAIL_GREETING_ASYNC );
	}
	
	@Override
	public Future<Boolean> deleteVoicemailMessageAsync( String voicemailMessageId )
			throws VzVisualVoicemailException {
		return deleteVoicemailMessageInternalAsync( voicemailMessageId, ApiId.DELETE_VOICEMAIL_MESSAGE_ASYNC );
	}
	
	@Override
	public Future<IVzAttachment> getAttachmentAsync( final String attachmentId )
			throws VzVisualVoicemailException {
		
		// Unlike the delete and update APIs, this read needs no provisioning check, only a valid
		// client state and a non-empty id.
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getAttachmentAsync: attachmentId = " + attachmentId );
		
		// Validate client state
		validateClientState( "getAttachmentAsync" );
		
		if ( ( attachmentId == null ) || attachmentId.equals("") )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::getAttachmentAsync: Parameter validation error, attachmentId invalid [" + attachmentId + "], Cannot be null or empty" );
			throw new VzVisualVoicemailException( "Parameter validation error", "attachmentId invalid [" + attachmentId + "]", "Cannot be null or empty" );
		}

		final ActionResponse ar = getActionResponse( "AT" );
		
		return pool.submit
		( 
			new Callable< IVzAttachment >() {

				@Override
				public IVzAttachment call() throws VzVisualVoicemailException {
					
					IVzAttachment ret = null;
					
					if ( ar.status.equals( "S" ) )
					{
						// On success the sleep comes before the db read, so the returned
						// attachment reflects the db at the end of the emulated delay.
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						// Whatever DbUtils returns is passed on, so an unknown id gives null
						// inside a successful future rather than an exception.
						ret = DbUtils.getInstance().getAttachment( attachmentId );
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getAttachmentAsync: Exception during getAttachmentAsync" );
						throw new VzVisualVoicemailException( "Exception during getAttachmentAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getAttachmentAsync: ret = " + (ret != null ? ret.toDebugString() : ret) );
					
					return ret;
				}
			}		
		);
	}

	@Override
	public Future<ByteArrayOutputStream> getAttachmentContentAsync(
			final String attachmentId) throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getAttachmentContentAsync: attachmentId = " + attachmentId );
		
		// Validate client state
		validateClientState( "getAttachmentContentAsync" );
				
		if ( ( attachmentId == null ) || attachmentId.equals("") )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::getAttachmentContentAsync: Parameter validation error, attachmentId invalid [" + attachmentId + "], Cannot be null or empty" );
			throw new VzVisualVoicemailException( "Parameter validation error", "attachmentId invalid [" + attachmentId + "]", "Cannot be null or empty" );
		}

		// Action code AC. The result is null when the attachment is unknown or has a null or empty
		// file name; otherwise it is the content read through FileUtils from the attachment's
		// stored path and file name.
		final ActionResponse ar = getActionResponse( "AC" );
		
		return pool.submit
		( 
			new Callable< ByteArrayOutputStream >() {

				@Override
				public ByteArrayOutputStream call() throws VzVisualVoicemailException {

					ByteArrayOutputStream ret = null;

					if ( ar.status.equals( "S" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }						
						
						// Pull attachment out of db
						IVzAttachment voicemailAttachment = DbUtils.getInstance().getAttachment( attachmentId );
						if ( voicemailAttachment != null )
						{
							// Get file content
							String path = voicemailAttachment.getPath();
							String filename = voicemailAttachment.getFilename();
							if ( ( filename != null ) && !filename.equals("") )
							{
								ret = FileUtils.getInstance().getFileContent( path, filename, true );
							}
						}
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getAttachmentContentAsync: Exception during getAttachmentContentAsync" );
						throw new VzVisualVoicemailException( "Exception during getAttachmentContentAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getAttachmentContentAsync: ret size = " + (ret == null ? "<empty>" : ret.size()) );
					
					return ret;
				}
			}		
		);	

    }

	@Override
	public ClientState getClientState() {
		return clientState;
	}
	
	@Override
	public ClientType getClientType() {
		// Fixed as TEST for this client, independent of the configured environmentType.
		return ClientType.TEST;
	}
	
	@Override
	public EnvironmentType getEnvironmentType() {
		return environmentType;
	}

	@Override
	public LogLevel getLoggingLevel() {
		return Logger.getInstance().getLoggingLevel();
	}

	@Override
	public ProvisioningState getProvisioningState() {
		// Has a side effect: when the client state is OK each call dumps the db before returning
		// the cached provisioningState, which isProvisionedAsync and triggerProvisioningState keep
		// up to date.
		if ( clientState == ClientState.OK )
		{
			DbUtils.getInstance().dumpDb();
		}
		return provisioningState;
	}
	
	@Override
	public Future<Integer> getUnseenVoicemailMessageCountAsync() throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getUnseenVoicemailMessageCountAsync:" );
		
		// Validate client state
		validateClientState( "getUnseenVoicemailMessageCountAsync" );

		final ActionResponse ar = getActionResponse( "UC" );
		
		return pool.submit
		( 
			new Callable< Integer >() {

				@Override
				public Integer call() throws VzVisualVoicemailException {
					
					// Starts at 0, so N and F return 0 rather than null, unlike the other getters
					// here.
					Integer ret = 0;

					if ( ar.status.equals( "S" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						// Read from the db after the delay, so changes made during the wait are
						// counted.
						ret = DbUtils.getInstance().getUnseenVoicemailMessageCount();
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getUnseenVoicemailMessageCountAsync: Exception during getUnseenVoicemailMessageCountAsync" );
						throw new VzVisualVoicemailException( "Exception during getUnseenVoicemailMessageCountAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getUnseenVoicemailMessageCountAsync: ret = " + ret );
					
					return ret;
				}
			}		
		);	
	}

	@Override
	public Future<ArrayList<IVzGreeting>> getVoicemailGreetingsAsync() throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailGreetingsAsync:" );
		
		// Validate client state
		validateClientState( "getVoicemailGreetingsAsync" );

		// Action code VG; all greetings are read from the db after the delay, with no provisioning
		// check.
		final ActionResponse ar = getActionResponse( "VG" );
		
		return pool.submit
		( 
			new Callable< ArrayList<IVzGreeting> >() {

				@Override
				public ArrayList<IVzGreeting> call() throws VzVisualVoicemailException {
					
					ArrayList<IVzGreeting> ret = null;

					if ( ar.status.equals( "S" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						ret = DbUtils.getInstance().getVoicemailGreetings();
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailGreetingsAsync: Exception during getVoicemailGreetingsAsync" );
						throw new VzVisualVoicemailException( "Exception during getVoicemailGreetingsAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailGreetingsAsync: ret = " + VisualVoicemailUtils.getInstance().toIGreetingConcatStr( ret, "," ) );
					
					return ret;
				}
			}		
		);	
	}

	@Override
	public Future<ArrayList<IVzVoicemail>> getVoicemailMessagesAsync( final long notBeforeTimestampMillis, final long notAfterTimestampMillis, final TimestampType timestampType, final OrderByType orderByType )
			throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailMessagesAsync: notBeforeTimestampMillis = " + notBeforeTimestampMillis + ", notAfterTimestampMillis = " + notAfterTimestampMillis + ", timestampType = " + timestampType + ", orderByType = " + orderByType );

		// Validate client state
		validateClientState( "getVoicemailMessagesAsync" );
		
		// Validate parameters
		ValidationStatus status = validateGetVoicemailMessagesParams( notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType );
		// Timestamp range, type and ordering rules live in the base class
		// validateGetVoicemailMessagesParams; a failure throws here before any task is queued.
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailMessagesAsync: Parameter validation error, " + status.reason + ", " + status.subreason );
			throw new VzVisualVoicemailException( "Parameter validation error", status.reason, status.subreason );
		}
		
		final ActionResponse ar = getActionResponse( "VM" );
		
		return pool.submit
		( 
			new Callable< ArrayList<IVzVoicemail> >() {

				@Override
				public ArrayList<IVzVoicemail> call() throws VzVisualVoicemailException {
					
					ArrayList<IVzVoicemail> ret = null;

					if ( ar.status.equals( "S" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						// The db does the filtering and ordering with the already validated
						// arguments, which the callable captures as final copies.
						ret = DbUtils.getInstance().getVoicemailMessages( notBeforeTimestampMillis, notAfterTimestampMillis, timestampType, orderByType );
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailMessagesAsync: Exception during getVoicemailMessagesAsync" );
						throw new VzVisualVoicemailException( "Exception during getVoicemailMessagesAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailMessagesAsync: ret = " + VisualVoicemailUtils.getInstance().toIVoicemailConcatStr( ret, "," ) );
					
					return ret;
				}
			}		
		);	
	}

	@Override
	public Future<HashMap<ServerConfigKey, String>> getVoicemailServerConfigAsync() throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailServerConfigAsync:" );
		
		// Validate client state
		validateClientState( "getVoicemailServerConfigAsync" );
		
		// Validate provisioning state
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailServerConfigAsync: State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}

		// Server config and usage, unlike the other reads, require provisioning, checked on the
		// caller thread before codes VC and VU are looked up.
		final ActionResponse ar = getActionResponse( "VC" );
		
		return pool.submit
		( 
			new Callable< HashMap<ServerConfigKey, String> >() {

				@Override
				public HashMap<ServerConfigKey, String> call() throws VzVisualVoicemailException {
					
					HashMap<ServerConfigKey, String> ret = null;

					if ( ar.status.equals( "S" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						ret = DbUtils.getInstance().getVoicemailServerConfig();
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailServerConfigAsync: Exception during getVoicemailServerConfigAsync" );
						throw new VzVisualVoicemailException( "Exception during getVoicemailServerConfigAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailServerConfigAsync: ret = " + VisualVoicemailUtils.getInstance().toServerConfigKeyConcatStr( ret ) );
					
					return ret;
				}
			}		
		);	
	}

	@Override
	public Future<HashMap<ServerUsageKey, Long>> getVoicemailServerUsageAsync() throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailServerUsageAsync:" );
		
		// Validate client state
		validateClientState( "getVoicemailServerUsageAsync" );
		
		// Validate provisioning state
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailServerUsageAsync: State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}
		
		final ActionResponse ar = getActionResponse( "VU" );
		
		return pool.submit
		( 
			new Callable< HashMap<ServerUsageKey, Long> >() {

				@Override
				public HashMap<ServerUsageKey, Long> call() throws VzVisualVoicemailException {
					
					HashMap<ServerUsageKey, Long> ret = null;

					if ( ar.status.equals( "S" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						// Usage, like the config, comes from the local db; no server is contacted.
						ret = DbUtils.getInstance().getVoicemailServerUsage();
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::getVoicemailServerUsageAsync: Exception during getVoicemailServerUsageAsync" );
						throw new VzVisualVoicemailException( "Exception during getVoicemailServerUsageAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailServerUsageAsync: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr( ret ) );
					
					return ret;
				}
			}		
		);	
	}

	@Override
	public HashMap<StatusQueryKey, String> getVoicemailStatusQueryData() throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailStatusQueryData:" );
		
		// Validate client state
		validateClientState( "getVoicemailStatusQueryData" );
		
		// Runs synchronously with no action response or delay; the data comes straight from
		// ExternalMessageUtils for TEST and the configured environment.
		HashMap<StatusQueryKey, String> ret = ExternalMessageUtils.getInstance().getVoicemailStatusQueryData( ClientType.TEST, environmentType );
				
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :getVoicemailStatusQueryData: ret = " + VisualVoicemailUtils.getInstance().toStatusQueryKeyConcatStr( ret ) );
		
		return ret;
	}

	@Override
	public Future<Boolean> isProvisionedAsync() throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :isProvisionedAsync:" );
		
		// Validate client state
		validateClientState( "isProvisionedAsync" );
		
		// Action code IP. Unlike most APIs, the S branch does its work first and sleeps
		// afterwards, so provisioningState may already have changed while the future is still
		// pending.
		final ActionResponse ar = getActionResponse( "IP" );
		
		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
					
					Boolean ret = false;
					
					if ( ar.status.equals( "S" ) )
					{
						StatusConfig curStatusConfig = DbUtils.getInstance().getStatusConfig(); 
						Logger.getInstance().debug( "VzVisualVoicemailClientTest::isProvisionedAsync: curStatusConfig = " + curStatusConfig );
						// A missing status config, or one stored for another client type, throws
						// inside the task and surfaces through Future.get.
						if ( curStatusConfig == null )
						{
							// Invalid client state
							Logger.getInstance().error( "VzVisualVoicemailClientTest::isProvisionedAsync: Mode validation error, Client mode inconsistent with unknown db's" );
							throw new VzVisualVoicemailException( "Mode validation error", "Client mode inconsistent with unknown db's" );
						}
						else if ( curStatusConfig.getClientType() != ClientType.TEST )
						{
							// Invalid client state
							Logger.getInstance().error( "VzVisualVoicemailClientTest::isProvisionedAsync: Mode validation error, Client mode inconsistent with db's, " + curStatusConfig.getClientType() );
							throw new VzVisualVoicemailException( "Mode validation error", "Client mode inconsistent with db's", curStatusConfig.getClientType() == null ? "null" : curStatusConfig.getClientType().getValue() );
						}
						
						// Determine provisioning state
						ret = curStatusConfig.isProvisioned();
						// The cache is refreshed only when the status config reports provisioned,
						// and it is set directly without a provisioning event; a not-provisioned
						// result leaves provisioningState untouched.
						if ( ret )
						{	
							// Initialize var
							ProvisioningState curState = getProvisioningState( curStatusConfig);
							Logger.getInstance().debug( "VzVisualVoicemailClientTest::isProvisionedAsync: new state = " + curState );
							if ( curState != provisioningState )
							{
								// Update provisioning state
								provisioningState = curState;
							}
						}
						
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
								
							}
		                }
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::isProvisionedAsync: Exception during isProvisionedAsync" );
						throw new VzVisualVoicemailException( "Exception during isProvisionedAsync" );
					}					
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :isProvisionedAsync: ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	@Override
	public Future<Boolean> markVoicemailMessageSeenAsync(
			final String voicemailMessageId) throws VzVisualVoicemailException {

		return markVoicemailMessageSeenInternalAsync( voicemailMessageId, ApiId.MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC );
	}

	@Override
	public void registerLoggingEvents( final ILogging loggingEventHandler )
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :registerLoggingEvents:" );
		
		// Logging registration skips validateClientState, so it works in any client state, unlike
		// the provisioning, management and connection registrations.
		if ( loggingEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerLoggingEvents: Unable to register for logging events, loggingEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to register for logging events", "loggingEventHandler invalid", "Cannot be null" );				
		}
		
		String status = Logger.getInstance().registerLoggingEvents( loggingEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerLoggingEvents: Unable to register for logging events, " + status );
			throw new VzVisualVoicemailException( "Unable to register for logging events", status );
		}		
	}

	@Override
	public void registerProvisioningEvents( final IProvisioning provisioningEventHandler )
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :registerProvisioningEvents:" );
		
		// Validate client state
		validateClientState( "registerProvisioningEvents" );
		
		if ( provisioningEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerProvisioningEvents: Unable to register for provisioning events, provisioningEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to register for provisioning events", "provisioningEventHandler invalid", "Cannot be null" );				
		}
		
		// The helper returns null on success or a reason string, which becomes the exception's
		// detail; the same contract applies to each register and unregister call that uses the
		// helper.
		String status = helper.registerProvisioningEvents( provisioningEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerProvisioningEvents: Unable to register for provisioning events, " + status );
			throw new VzVisualVoicemailException( "Unable to register for provisioning events", status );
		}		
	}

	@Override
	public void registerVoicemailManagementEvents( final IVoicemailManagement voicemailManagementEventHandler )
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :registerVoicemailManagementEvents:" );
		
		// Validate client state
		validateClientState( "registerVoicemailManagementEvents" );
		
		if ( voicemailManagementEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerVoicemailManagementEvents: Unable to register for voicemail management events, voicemailManagementEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to register for voicemail management events", "voicemailManagementEventHandler invalid", "Cannot be null" );				
		}
		
		String status = helper.registerVoicemailManagementEvents( voicemailManagementEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerVoicemailManagementEvents: Unable to register for voicemail management events, " + status );
			throw new VzVisualVoicemailException( "Unable to register for voicemail management events", status );
		}		
	}

	@Override
	public void registerVoicemailServerConnectionEvents( final IVoicemailServerConnection voicemailServerConnectionEventHandler )
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :registerVoicemailServerConnectionEvents:" );
		
		// Validate client state
		validateClientState( "registerVoicemailServerConnectionEvents" );
		
		if ( voicemailServerConnectionEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerVoicemailServerConnectionEvents: Unable to register for voicemail server connection events, voicemailServerConnectionEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to register for voicemail server connection events", "voicemailServerConnectionEventHandler invalid", "Cannot be null" );				
		}
		
		String status = helper.registerVoicemailServerConnectionEvents( voicemailServerConnectionEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::registerVoicemailServerConnectionEvents: Unable to register for voicemail server connection events, " + status );
			throw new VzVisualVoicemailException( "Unable to register for voicemail server connection events", status );
		}		
	}

	@Override
	public void setLoggingLevel( final LogLevel loggingLevel )
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :setLoggingLevel: loggingLevel = " + loggingLevel );
		
		// Like logging registration, setting the level skips validateClientState; only null is
		// rejected.
		if ( loggingLevel == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::setLoggingLevel: Unable to set logging level, loggingLevel invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to set logging level", "loggingLevel invalid", "Cannot be null" );				
		}
		Logger.getInstance().setLoggingLevel( loggingLevel );
	}

	@Override
	public Future<Boolean> setVoicemailGreetingActiveAsync(
			final String voicemailGreetingId) throws VzVisualVoicemailException {
		
		return setVoicemailGreetingActiveInternalAsync( voicemailGreetingId, ApiId.SET_VOICEMAIL_GREETING_ACTIVE_ASYNC );
	}

	@Override
	public Future<Boolean> setVoicemailNewGreetingActiveAsync( final GreetingType greetingType, final HashMap<GreetingKey, String> greetingMap, final boolean deleteGreetingsOfSameTypeFlag ) throws VzVisualVoicemailException {
		
		return setVoicemailNewGreetingActiveInternalAsync( greetingType, greetingMap, deleteGreetingsOfSameTypeFlag, ApiId.SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC );	
	}

	@Override
	public Future<Boolean> submitBeginVoicemailServerSynchronizationAsync(final SynchType synchType) throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :submitBeginVoicemailServerSynchronizationAsync: synchType = " + synchType );
		
		// Validate client state
		validateClientState( "submitBeginVoicemailServerSynchronizationAsync" );
		
		// Validate provisioning state
		if ( !isProvisioned() )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::submitBeginVoicemailServerSynchronizationAsync: State validation error, Provisioning state invalid, " + provisioningState );
			throw new VzVisualVoicemailException( "State validation error", "Provisioning state invalid", provisioningState.toString() );
		}

		if ( synchType == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::submitBeginVoicemailServerSynchronizationAsync: Parameter validation error, synchType invalid [" + synchType + "], Cannot be null" );
			throw new VzVisualVoicemailException( "Parameter validation error", "synchType invalid [" + synchType + "]", "Cannot be null" );				
		}
		
		// Action code BS; synchType is checked for null but not otherwise used by this emulation.
		final ActionResponse ar = getActionResponse( "BS" );
		
		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
										
					Boolean ret = false;
					
					if ( ar.status.equals( "S" ) )
					{			
						// S reports true at once and schedules SYNCH_BEGIN after ar.delay and
						// SYNCH_END after twice that, e.g. 1000 and 2000 ms with the default. With
						// a delay of 0 or less both fire synchronously on this pool thread, BEGIN
						// first.
						ret = true;
						
						// Trigger external events emulating async synchronization
						triggerVoicemailServerConnectionEvent( VoicemailServerConnectionEvent.SYNCH_BEGIN, ar.delay );
						triggerVoicemailServerConnectionEvent( VoicemailServerConnectionEvent.SYNCH_END, ar.delay * 2 );
					}
					else if ( ar.status.equals( "N" ) )
					{
						// Here only N is a silent refusal; F has its own branch below.
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "F" ) )
					{
						// F returns true and reports the failure only through an ERROR connection
						// event with fixed text and description, fired after ar.delay.
						ret = true;
						
						// Trigger external error event emulating async synchronization failure
						triggerVoicemailServerConnectionEvent( VoicemailServerConnectionEvent.ERROR, ar.delay, "Error Text", "Error Description" );
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::submitBeginVoicemailServerSynchronizationAsync: Exception during submitBeginVoicemailServerSynchronizationAsync" );
						throw new VzVisualVoicemailException( "Exception during submitBeginVoicemailServerSynchronizationAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :submitBeginVoicemailServerSynchronizationAsync: ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	@Override
	public Future<Boolean> submitDeleteVoicemailGreetingAsync( String voicemailGreetingId )
			throws VzVisualVoicemailException {		
		return deleteVoicemailGreetingInternalAsync( voicemailGreetingId, ApiId.SUBMIT_DELETE_VOICEMAIL_GREETING_ASYNC );
	}

	@Override
	public Future<Boolean> submitDeleteVoicemailMessageAsync(
			final String voicemailMessageId) throws VzVisualVoicemailException {
		return deleteVoicemailMessageInternalAsync( voicemailMessageId, ApiId.SUBMIT_DELETE_VOICEMAIL_MESSAGE_ASYNC );
	}

	@Override
	public Future<Boolean> submitMarkVoicemailMessageSeenAsync(
			final String voicemailMessageId) throws VzVisualVoicemailException {
		return markVoicemailMessageSeenInternalAsync( voicemailMessageId, ApiId.SUBMIT_MARK_VOICEMAIL_MESSAGE_SEEN_ASYNC );
	}

	@Override
	public Future<Boolean> submitResetAsync() throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :submitResetAsync:" );
		
		// Validate client state
		validateClientState( "submitResetAsync" );
		
		// Action code RS; no provisioning is needed, so a reset works from any provisioning state
		// once the client state is valid.
		final ActionResponse ar = getActionResponse( "RS" );
		
		return pool.submit
		( 
			new Callable< Boolean >() {

				@Override
				public Boolean call() throws VzVisualVoicemailException {
										
					Boolean ret = false;
					
					if ( ar.status.equals( "S" ) )
					{
						// clearDb's boolean becomes the result; if it fails, nothing is cancelled
						// and no event is sent.
						ret = DbUtils.getInstance().clearDb( true, true );
						if ( ret )
						{
							// Cancel all schedule delays
							cancelAllScheduledDelays();
							
							// Cancelling comes before the UNKNOWN update is scheduled, so the new
							// task is not cancelled with the old ones; the update is skipped when
							// the state is already UNKNOWN.
							if ( provisioningState != ProvisioningState.UNKNOWN )
							{
								triggerProvisioningState( ProvisioningState.UNKNOWN, ar.delay );
							}
						}
					}
					else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {								
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{
	
							}
		                }
					}
					else if ( ar.status.equals( "E" ) )
					{
						long delay = ar.delay;
						if ( delay > 0 )
		                {
							try {
								Thread.sleep( delay );
							} 
							catch (InterruptedException e)
							{

							}
		                }
						
						Logger.getInstance().error( "VzVisualVoicemailClientTest::submitResetAsync: Exception during submitResetAsync" );
						throw new VzVisualVoicemailException( "Exception during submitResetAsync" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :submitResetAsync: ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	@Override
	public Future<IncomingMessageAsyncResult> submitSetIncomingMessageAsync( final String incomingMessage )
			throws VzVisualVoicemailException {
				
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :submitSetIncomingMessageAsync: incomingMessage = " + incomingMessage );
		
		// Validate client state
		validateClientState( "submitSetIncomingMessageAsync" );
		
		// Action code SI. The callable throws nothing: every outcome, including E and an empty
		// message, is reported through the returned IncomingMessageAsyncResult.
		final ActionResponse ar = getActionResponse( "SI" );
		
		return pool.submit
		( 
			new Callable< IncomingMessageAsyncResult >() {

				@Override
				public IncomingMessageAsyncResult call() {
										
					// A fresh result per call; fields not set below keep the
					// IncomingMessageAsyncResult defaults.
					IncomingMessageAsyncResult ret = new IncomingMessageAsyncResult();
					
					// The null or empty check is inside the task, so even an empty message is
					// queued and answered through the future.
					if ( ( incomingMessage != null ) && !incomingMessage.equals("") )
					{
						if ( ar.status.equals( "S" ) )
						{	
							// Parse payload
							ExternalMessage payload = ExternalMessageUtils.getInstance().parseMessage( incomingMessage, ClientType.TEST );
							// Messages that do not parse, or parse to a type other than
							// StatusMessage, leave the result untouched.
							if ( payload == null )
							{
			                	// Data not needed
								Logger.getInstance().error( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: Data ignored: incomingMessage cannot be parsed, incomingMessage not needed" );			          
			                }
							else if ( payload instanceof StatusMessage )
							{
								// Set status message type
								ret.setMessagePayloadType( MessagePayloadType.STATUS );
								
								// Parse status message
								StatusMessage sm = (StatusMessage)payload;
								
								Logger.getInstance().debug( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: statusMessage = " + sm );
			        			
			        			// Determine if message is supported or supportable
				        		if ( sm.isValid() )
			        			{           			        				
			        				// Pull out existing status config
		        					StatusConfig curStatusConfig = DbUtils.getInstance().getStatusConfig();           			        					
		        					Logger.getInstance().debug( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: curStatusConfig = " + curStatusConfig );
	        					
		        					// Confirm action
		        					if ( curStatusConfig == null )
		        					{
		        						// Invalid client state
		        						Logger.getInstance().error( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: Mode validation error, Client mode inconsistent with unknown db's" );
		        					}
		        					else if ( curStatusConfig.getClientType() != ClientType.TEST )
		        					{
		        						// Invalid client state
		        						Logger.getInstance().error( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: Mode validation error, Client mode inconsistent with db's, " + curStatusConfig.getClientType() );
		        					}
		        					else
		        					{
			        					// Pull out new status config
			        					StatusConfig newStatusConfig = sm.toStatusConfig();
			        					
			        					// Set supporting attributes
			        					newStatusConfig.setClientType( ClientType.TEST );
			        					// The stored config is tagged with this client's type and
			        					// environment, which isProvisionedAsync later checks
			        					// against TEST.
			        					newStatusConfig.setEnvironmentType( environmentType );
			        							            					            					
			        					// Store in db
			        					if ( DbUtils.getInstance().updateStatusConfig( newStatusConfig ) )
			        					{
			        						// consumed is set only once the db update succeeds. An
			        						// invalid status message, or a config stored for
			        						// another client type, is logged and not consumed,
			        						// though the payload type is already STATUS.
			        						ret.setConsumed(true);
			        						
			        						// Initialize var
			        						ProvisioningState curState = getProvisioningState( sm );
			        						Logger.getInstance().info( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: new state = " + curState );
			        						// The new state is derived from the status message and
			        						// compared with the cache; only a change calls
			        						// triggerProvisioningState, which updates the cache
			        						// and notifies handlers after ar.delay.
			        						if ( curState != provisioningState )
			        						{
								                // Update provisioning state
								                triggerProvisioningState( curState, ar.delay );
							                }
				            			}			            			
				            		}
			    				}
							}
						}
						else if ( ar.status.equals( "N" ) || ar.status.equals( "F" ) )
						{
							long delay = ar.delay;
							if ( delay > 0 )
			                {								
								try {
									Thread.sleep( delay );
								} 
								catch (InterruptedException e)
								{
		
								}
			                }
						}
						else if ( ar.status.equals( "E" ) )
						{
							// E here sleeps and logs but does not throw, so the future completes
							// normally with an unconsumed result.
							long delay = ar.delay;
							if ( delay > 0 )
			                {
								try {
									Thread.sleep( delay );
								} 
								catch (InterruptedException e)
								{
	
								}
			                }
									
							Logger.getInstance().error( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: Exception during submitSetIncomingMessageAsync" );
						}						
					}
					else
					{
						Logger.getInstance().error( "VzVisualVoicemailClientTest::submitSetIncomingMessageAsync: Parameter validation error, incomingMessage invalid [" + incomingMessage + "], Cannot be null or empty" );
					}
					
					Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :submitSetIncomingMessageAsync: ret = " + ret );
					
					return ret;
				}
			}		
		);
	}

	@Override
	public Future<Boolean> submitSetVoicemailGreetingActiveAsync(final String voicemailGreetingId) throws VzVisualVoicemailException {
		
		return setVoicemailGreetingActiveInternalAsync( voicemailGreetingId, ApiId.SUBMIT_SET_VOCIEMAIL_GREETING_ACTIVE_ASYNC );	
	}

	@Override
	public Future<Boolean> submitSetVoicemailNewGreetingActiveAsync( final GreetingType greetingType, final HashMap<GreetingKey, String> greetingMap, final boolean deleteGreetingsOfSameTypeFlag ) throws VzVisualVoicemailException {
		
		return setVoicemailNewGreetingActiveInternalAsync( greetingType, greetingMap, deleteGreetingsOfSameTypeFlag, ApiId.SUBMIT_SET_VOICEMAIL_NEW_GREETING_ACTIVE_ASYNC );
	}

	/**
	 * Updates the provisioning state and triggers a provisioning event, delayed when delayMillis is positive.
	 * When the delayed task cannot be scheduled, the update is done immediately.
	 * @param curState provisioning state of the client
	 * @param delayMillis the delay before the update is done
	 */
	public void triggerProvisioningState( ProvisioningState curState, long delayMillis ) {
		
		// With a positive delay the cached state changes only when the event fires, so
		// getProvisioningState still returns the old state until then.
		Logger.getInstance().debug( "VzVisualVoicemailClientTest::triggerProvisioningState: state = " + curState + ", delay = " + delayMillis );
		
		// Create event args
		final ProvisioningEventArgs eventArgs = new ProvisioningEventArgs();
		eventArgs.setProvisioningState( curState );
		
        // Same scheduling pattern as the trigger methods below: a positive delay queues a
        // DelayRunnable on delayPool and tracks its future under a new task id; zero or less, or a
        // rejected schedule, falls through to the immediate path.
        if ( delayMillis > 0 )
        {
        	// Create runnable external event thread
        	DelayRunnable runnableExternalEvent = new DelayRunnable()
			{ 
				private String taskId = null;
				
				@Override 
				public String getId() 
				{ 
					return taskId; 
				}
				
				public void run() 
				{
					// Runs on a delay thread: update the cache, notify handlers, then drop the
					// tracking entry.
					provisioningState = eventArgs.getProvisioningState();
            		helper.triggerProvisioning( eventArgs );
            		removeScheduledFuture( taskId );
				}

				// A future-safe way of getting at our own task handle
				@Override 
				public void setId(String taskId) 
				{ 
					this.taskId = taskId; 
				}
			};

			// The id is generated and set on the runnable before scheduling, because the task
			// needs it to remove its own entry when it runs.
			String taskId = VisualVoicemailUtils.getInstance().generateUniqueTaskId();
        	
			// Schedule external event
        	runnableExternalEvent.setId( taskId );
        	
        	try
        	{
        		// Save scheduled future
        		saveScheduledFuture( taskId, delayPool.schedule( runnableExternalEvent, delayMillis, TimeUnit.MILLISECONDS ) );
        		// Returning here keeps the immediate update below from also running.
        		return;
        	}
			catch ( RejectedExecutionException e )
			{
				// Rejection happens when delayPool has been shut down, for example by
				// deleteInstance; the update is then done at once rather than lost.
				Logger.getInstance().warn( "VzVisualVoicemailClientTest::triggerProvisioningState: Unable to schedule provisioning state update, " + e.getMessage() );
			}
        }
        
        // Update the provisioning state and trigger the provisioning event
        provisioningState = eventArgs.getProvisioningState();
		helper.triggerProvisioning( eventArgs );
	}

	/**
	 * Initializes, validates and triggers the event arguments of type VoicemailManagementAttachmentEventArgs containing VzVisualVoicemailAttachment
	 * @param eventType the attachment type for which the event arguments need to be initialized for triggering VoicemailManagementAttachmentEventArgs
	 * @param curVa the instance of VzVisualVoicemailAttachment containing the voicemail attachment
	 * @param useDbRefresh determines if the attachment is refreshed from the db by its id (not for ADD)
	 */
	public void triggerVoicemailManagementAttachmentEvent( final VoicemailMessageManagementType eventType, final IVzAttachment curVa, long delayMillis, final boolean useDbRefresh ) {

		// Init management event args
        final VoicemailManagementAttachmentEventArgs eventArgs = new VoicemailManagementAttachmentEventArgs( eventType, curVa );
        
        // Without db refresh the event carries curVa exactly as given; with useDbRefresh and a
        // non-ADD type the stored attachment replaces it when found. Every call inside this class
        // arrives through the three-argument overload, with useDbRefresh false.
        if ( delayMillis > 0 )
        {
        	// Create runnable external event thread
        	DelayRunnable runnableExternalEvent = new DelayRunnable()
			{ 
				private String taskId = null;
				
				@Override 
				public String getId() 
				{ 
					return taskId; 
				}
				
				public void run() 
				{
					// The refresh runs when the task runs, so the event reflects the db at
					// delivery time rather than at scheduling time.
					if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
					{
						// Pull attachment out of db
						IVzAttachment refreshVa = DbUtils.getInstance().getAttachment( curVa.getId() );
						if ( refreshVa != null )
						{
			        		eventArgs.setAttachment( refreshVa );
						}						
					}
            		helper.triggerVoicemailManagementAttachmentEvent( eventArgs );
            		removeScheduledFuture( taskId );
				}

				// A future-safe way of getting at our own task handle
				@Override 
				public void setId(String taskId) 
				{ 
					this.taskId = taskId; 
				}
			};

        	String taskId = VisualVoicemailUtils.getInstance().generateUniqueTaskId();
        	
			// Schedule external event
        	runnableExternalEvent.setId( taskId );
        	
        	try
        	{
        		// Save scheduled future
        		saveScheduledFuture( taskId, delayPool.schedule( runnableExternalEvent, delayMillis, TimeUnit.MILLISECONDS ) );
        		return;
        	}
			catch ( RejectedExecutionException e )
			{
				Logger.getInstance().warn( "VzVisualVoicemailClientTest::triggerVoicemailManagementAttachmentEvent: Unable to schedule voicemail management attachment event, " + e.getMessage() );

				// In the rejected path the event fires immediately: a missing db record fires it
				// with the original attachment and returns, while a found one replaces it and
				// falls through to the trigger at the end.
				if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
				{
					// Pull attachment out of db
					IVzAttachment refreshVa = DbUtils.getInstance().getAttachment( curVa.getId() );
					if ( refreshVa == null )
					{
						helper.triggerVoicemailManagementAttachmentEvent( eventArgs );
		        		return;
					}						
	        		eventArgs.setAttachment( refreshVa );
				}
			}
        }
        else if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
		{
			// Pull attachment out of db
			IVzAttachment refreshVa = DbUtils.getInstance().getAttachment( curVa.getId() );
			
			if ( refreshVa != null )
			{
        		eventArgs.setAttachment( refreshVa );
			}						
		}

		// Trigger event
		helper.triggerVoicemailManagementAttachmentEvent( eventArgs );
	}

	/**
	 * Initializes, validates and triggers the event arguments of type VoicemailManagementGreetingEventArgs containing VzVisualVoicemailGreeting
	 * @param eventType the greeting type for which the event arguments need to be initialized for triggering VoicemailManagementGreetingEventArgs
	 * @param curVg the instance of VzVisualVoicemailGreeting containing the voicemail greeting
	 * @param useDbRefresh determines if the greeting is refreshed from the db by its id (not for ADD)
	 */
	public void triggerVoicemailManagementGreetingEvent( final VoicemailMessageManagementType eventType, final IVzGreeting curVg, long delayMillis, final boolean useDbRefresh, final boolean deleteGreetingsOfSameTypeFlagOnAdd ) {
						
		// Init management event args
        final VoicemailManagementGreetingEventArgs eventArgs = new VoicemailManagementGreetingEventArgs( eventType, curVg );
        
        if ( delayMillis > 0 )
        {
        	// Create runnable external event thread
        	DelayRunnable runnableExternalEvent = new DelayRunnable()
			{ 
				private String taskId = null;
				
				@Override 
				public String getId() 
				{ 
					return taskId; 
				}
				
				public void run() 
				{
					// For UPDATE the stored greeting is sent with curVg's active flag copied onto
					// it, so the event shows the requested activation even if the db still holds
					// the old flag; other non-ADD types send the stored greeting unchanged.
					if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
					{
						// Pull greeting out of db
						IVzGreeting refreshVg = DbUtils.getInstance().getVoicemailGreeting( curVg.getId() );
						if ( refreshVg != null )
						{
							// Only use the active flag
							if ( eventType == VoicemailMessageManagementType.UPDATE )
							{						
								refreshVg.setActiveFlag( curVg.getActiveFlag() );
							}
						
			        		eventArgs.setGreeting( refreshVg );
						}						
					}
            		// deleteGreetingsOfSameTypeFlagOnAdd is passed to the helper unchanged,
            		// whatever the event type.
            		helper.triggerVoicemailManagementGreetingEvent( eventArgs, deleteGreetingsOfSameTypeFlagOnAdd );
            		removeScheduledFuture( taskId );
				}

				// A future-safe way of getting at our own task handle
				@Override 
				public void setId(String taskId) 
				{ 
					this.taskId = taskId; 
				}
			};

        	String taskId = VisualVoicemailUtils.getInstance().generateUniqueTaskId();
        	
			// Schedule external event
        	runnableExternalEvent.setId( taskId );
        	
        	try
        	{
        		// Save scheduled future
        		saveScheduledFuture( taskId, delayPool.schedule( runnableExternalEvent, delayMillis, TimeUnit.MILLISECONDS ) );
        		return;
        	}
			catch ( RejectedExecutionException e )
			{
				Logger.getInstance().warn( "VzVisualVoicemailClientTest::triggerVoicemailManagementGreetingEvent: Unable to schedule voicemail management greeting event, " + e.getMessage() );

				if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
				{
					// Pull greeting out of db
					IVzGreeting refreshVg = DbUtils.getInstance().getVoicemailGreeting( curVg.getId() );
					if ( refreshVg == null )
					{
						// Returning after firing keeps the trigger at the end of the method from
						// delivering the same event a second time.
						helper.triggerVoicemailManagementGreetingEvent( eventArgs, deleteGreetingsOfSameTypeFlagOnAdd );
		        		return;
					}						
	        		
					// Only use the active flag
					if ( eventType == VoicemailMessageManagementType.UPDATE )
					{						
						refreshVg.setActiveFlag( curVg.getActiveFlag() );
					}
					
	        		eventArgs.setGreeting( refreshVg );
				}
			}
        }
        else if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
		{
			// Pull greeting out of db
			IVzGreeting refreshVg = DbUtils.getInstance().getVoicemailGreeting( curVg.getId() );
			
			if ( refreshVg != null )
			{
				// Only use the active flag
				if ( eventType == VoicemailMessageManagementType.UPDATE )
				{						
					refreshVg.setActiveFlag( curVg.getActiveFlag() );
				}
				
        		eventArgs.setGreeting( refreshVg );
			}						
		}

		// Trigger event
		helper.triggerVoicemailManagementGreetingEvent( eventArgs, deleteGreetingsOfSameTypeFlagOnAdd );
	
	}

	/**
	 * Initializes, validates and triggers the event arguments of type VoicemailManagementMessageEventArgs containing VzVisualVoicemailMessage
	 * @param eventType the message type for which the event arguments need to be initialized for triggering VoicemailManagementMessageEventArgs
	 * @param curVm the instance of VzVisualVoicemailMessage containing the voicemail message
	 * @param useDbRefresh determines if the message is refreshed from the db by its id (not for ADD)
	 */
	public void triggerVoicemailManagementMessageEvent( final VoicemailMessageManagementType eventType, final IVzVoicemail curVm, long delayMillis, final boolean useDbRefresh ) {
				
		// Init management event args
        final VoicemailManagementMessageEventArgs eventArgs = new VoicemailManagementMessageEventArgs( eventType, curVm );
        
        if ( delayMillis > 0 )
        {
        	// Create runnable external event thread
        	DelayRunnable runnableExternalEvent = new DelayRunnable()
			{ 
				private String taskId = null;
				
				@Override 
				public String getId() 
				{ 
					return taskId; 
				}
				
				public void run() 
				{
					// For UPDATE only two kinds of change are merged onto the stored message: a
					// cleared unseen flag, and the transcription state, result and text when the
					// state is not UNKNOWN. A true unseen flag in curVm is never copied, so an
					// UPDATE cannot mark a stored message unseen again.
					if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
					{
						// Pull message out of db
						IVzVoicemail refreshVm = DbUtils.getInstance().getVoicemailMessage( curVm.getId() );
						if ( refreshVm != null )
						{
							// Only use unseenFlag or transcription data
							if ( eventType == VoicemailMessageManagementType.UPDATE )
							{											
								if ( !curVm.getUnseenFlag() )
								{
									refreshVm.setUnseenFlag( curVm.getUnseenFlag() );
								}
							
								// Ignore if transcription state is unknown
								if ( curVm.getTranscriptionState() != TranscriptionState.UNKNOWN )
								{
									refreshVm.setTranscriptionState( curVm.getTranscriptionState() );
									refreshVm.setTranscriptionResult( curVm.getTranscriptionResult() );
									refreshVm.setTranscriptionText( curVm.getTranscriptionText() );
								}
							}	
			        		eventArgs.setVoicemail( refreshVm );
						}						
					}
            		helper.triggerVoicemailManagementMessageEvent( eventArgs );
            		removeScheduledFuture( taskId );
				}

				// A future-safe way of getting at our own task handle
				@Override 
				public void setId(String taskId) 
				{ 
					this.taskId = taskId; 
				}
			};

        	String taskId = VisualVoicemailUtils.getInstance().generateUniqueTaskId();
        	
			// Schedule external event
        	runnableExternalEvent.setId( taskId );
        	
        	try
        	{
        		// Save scheduled future
        		saveScheduledFuture( taskId, delayPool.schedule( runnableExternalEvent, delayMillis, TimeUnit.MILLISECONDS ) );
        		return;
        	}
			catch ( RejectedExecutionException e )
			{
				Logger.getInstance().warn( "VzVisualVoicemailClientTest::triggerVoicemailManagementMessageEvent: Unable to schedule voicemail management message event, " + e.getMessage() );

				if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
				{
					// Pull message out of db
					IVzVoicemail refreshVm = DbUtils.getInstance().getVoicemailMessage( curVm.getId() );
					if ( refreshVm == null )
					{
						helper.triggerVoicemailManagementMessageEvent( eventArgs );
		        		return;
					}						
						
	        		// Only use unseenFlag or transcription data
					if ( eventType == VoicemailMessageManagementType.UPDATE )
					{											
						if ( !curVm.getUnseenFlag() )
						{
							refreshVm.setUnseenFlag( curVm.getUnseenFlag() );
						}
					
						// Ignore if transcription state is unknown
						if ( curVm.getTranscriptionState() != TranscriptionState.UNKNOWN )
						{
							refreshVm.setTranscriptionState( curVm.getTranscriptionState() );
							refreshVm.setTranscriptionResult( curVm.getTranscriptionResult() );
							refreshVm.setTranscriptionText( curVm.getTranscriptionText() );
						}
					}	
	        		eventArgs.setVoicemail( refreshVm );
				}
			}
        }
        else if ( useDbRefresh && ( eventType != VoicemailMessageManagementType.ADD ) )
		{
			// Pull message out of db
			IVzVoicemail refreshVm = DbUtils.getInstance().getVoicemailMessage( curVm.getId() );
			if ( refreshVm != null )
			{	
				// Only use unseenFlag or transcription data
				if ( eventType == VoicemailMessageManagementType.UPDATE )
				{											
					if ( !curVm.getUnseenFlag() )
					{
						refreshVm.setUnseenFlag( curVm.getUnseenFlag() );
					}
				
					// Ignore if transcription state is unknown
					if ( curVm.getTranscriptionState() != TranscriptionState.UNKNOWN )
					{
						refreshVm.setTranscriptionState( curVm.getTranscriptionState() );
						refreshVm.setTranscriptionResult( curVm.getTranscriptionResult() );
						refreshVm.setTranscriptionText( curVm.getTranscriptionText() );
					}
				}	
		
	        	eventArgs.setVoicemail( refreshVm );
			}						
		}

		// Trigger event
		helper.triggerVoicemailManagementMessageEvent( eventArgs );
	}

	/**
	 * Initializes, validates and triggers the event arguments of type VoicemailServerConnectionEventArgs 
	 * @param errorText the error text of the event, when not null
	 * @param errorDescription the error description of the event, when not null
	 */
	private void triggerVoicemailServerConnectionEvent( final VoicemailServerConnectionEvent action, long delayMillis, String errorText, String errorDescription ) {
		
		// Init event args
		final VoicemailServerConnectionEventArgs eventArgs = new VoicemailServerConnectionEventArgs(); 
		// Text and description are set only when non-null, so ordinary events keep the event args
		// defaults.
		eventArgs.setVoicemailServerConnectionEvent( action );
		
		if ( errorText != null )
		{
			// Set error text
			eventArgs.setErrorText( errorText );
		}		
		if ( errorDescription != null )
		{
			// Set error description
			eventArgs.setErrorDescription( errorDescription );
		}
					
        if ( delayMillis > 0 )
        {
        	// Create runnable external event thread
        	DelayRunnable runnableExternalEvent = new DelayRunnable()
			{                                
				private String taskId = null;
				
				@Override 
				public String getId() 
				{ 
					return taskId; 
				}
				
				public void run() 
				{
            		helper.triggerVoicemailServerConnection( eventArgs );
					// For SYNCH_END the handlers are notified first and the db is reinitialised
					// afterwards on the same thread, so handlers run before initDb.
					if ( eventArgs.getVoicemailServerConnectionEvent() == VoicemailServerConnectionEvent.SYNCH_END )
					{
						// Reinitialize the db
						DbUtils.getInstance().initDb();
					}
            		removeScheduledFuture( taskId );
				}

				// A future-safe way of getting at our own task handle
				@Override 
				public void setId(String taskId) 
				{ 
					this.taskId = taskId; 
				}
			};

        	String taskId = VisualVoicemailUtils.getInstance().generateUniqueTaskId();
        	
			// Schedule external event
        	runnableExternalEvent.setId( taskId );
        	
        	try
        	{
        		// Save scheduled future
        		saveScheduledFuture( taskId, delayPool.schedule( runnableExternalEvent, delayMillis, TimeUnit.MILLISECONDS ) );
        		return;
        	}
			catch ( RejectedExecutionException e )
			{
				Logger.getInstance().warn( "VzVisualVoicemailClientTest::triggerVoicemailServerConnectionEvent: Unable to schedule voicemail server connection event, " + e.getMessage() );
			}
        }

		// Trigger event
		helper.triggerVoicemailServerConnection( eventArgs );
		// The immediate path keeps the same order: notify, then reinitialise the db on SYNCH_END.
		if ( eventArgs.getVoicemailServerConnectionEvent() == VoicemailServerConnectionEvent.SYNCH_END )
		{
			// Reinitialize the db
			DbUtils.getInstance().initDb();
		}
	}

	@Override
	public void unregisterLoggingEvents( final ILogging loggingEventHandler )
			throws VzVisualVoicemailException {
	
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :unregisterLoggingEvents:" );
		
		if ( loggingEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterLoggingEvents: Unable to unregister for logging events, loggingEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to unregister for logging events", "loggingEventHandler invalid", "Cannot be null" );				
		}
		
		// Like registration, unregistering logging handlers skips validateClientState; Logger
		// returns null on success or a reason string.
		String status = Logger.getInstance().unregisterLoggingEvents( loggingEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterLoggingEvents: Unable to unregister for logging events, " + status );
			throw new VzVisualVoicemailException( "Unable to unregister for logging events", status );
		}		
	}

	@Override
	public void unregisterProvisioningEvents(
			final IProvisioning provisioningEventHandler)
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :unregisterProvisioningEvents:" );
		
		// Validate client state
		validateClientState( "unregisterProvisioningEvents" );
		
		if ( provisioningEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterProvisioningEvents: Unable to unregister for provisioning events, provisioningEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to unregister for provisioning events", "provisioningEventHandler invalid", "Cannot be null" );				
		}
		
		// Unregistration follows the registration contract: client state checked, null rejected,
		// and a non-null status from the helper thrown.
		String status = helper.unregisterProvisioningEvents( provisioningEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterProvisioningEvents: Unable to unregister for provisioning events, " + status );
			throw new VzVisualVoicemailException( "Unable to unregister for provisioning events", status );
		}		
	}

	@Override
	public void unregisterVoicemailManagementEvents(
			final IVoicemailManagement voicemailManagementEventHandler)
			throws VzVisualVoicemailException {

		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :unregisterVoicemailManagementEvents:" );
		
		// Validate client state
		validateClientState( "unregisterVoicemailManagementEvents" );
		
		if ( voicemailManagementEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterVoicemailManagementEvents: Unable to unregister for voicemail management events, voicemailManagementEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to unregister for voicemail management events", "voicemailManagementEventHandler invalid", "Cannot be null" );				
		}
		
		String status = helper.unregisterVoicemailManagementEvents( voicemailManagementEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterVoicemailManagementEvents: Unable to unregister for voicemail management events, " + status );
			throw new VzVisualVoicemailException( "Unable to unregister for voicemail management events", status );
		}		
	}

	@Override
	public void unregisterVoicemailServerConnectionEvents( final IVoicemailServerConnection voicemailServerConnectionEventHandler )
			throws VzVisualVoicemailException {
		
		Logger.getInstance().info( "VzVisualVoicemailClientTest:v1.10.1-3-g939bfc6 :unregisterVoicemailServerConnectionEvents:" );
		
		// Validate client state
		validateClientState( "unregisterVoicemailServerConnectionEvents" );
		
		if ( voicemailServerConnectionEventHandler == null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterVoicemailServerConnectionEvents: Unable to unregister for voicemail server connection events, voicemailServerConnectionEventHandler invalid, Cannot be null" );
			throw new VzVisualVoicemailException( "Unable to unregister for voicemail server connection events", "voicemailServerConnectionEventHandler invalid", "Cannot be null" );				
		}
		
		String status = helper.unregisterVoicemailServerConnectionEvents( voicemailServerConnectionEventHandler );
		if ( status != null )
		{
			Logger.getInstance().error( "VzVisualVoicemailClientTest::unregisterVoicemailServerConnectionEvents: Unable to unregister for voicemail server connection events, " + status );
			throw new VzVisualVoicemailException( "Unable to unregister for voicemail server connection events", status );
		}		
	}

	/**
	 * Inner private class to wrap ActionResponse which contains the Action response status and the required delay 
	 */
	private static class ActionResponse {
		
		/** S for SUCCESS,  N for NA, F for FAIL and E for EXCEPTION */
		public String status = "S";
		
		/** Action response delay is 1000 ms by default */
		public long delay = 1000;		
		
		/** Constructor for ActionResponse with default success and 1000 ms delay */
		public ActionResponse() { }

		/**
		 * Constructor for ActionResponse with custom status and delay 
		 * @param status the status code of the Action response
		 * @param delay the delay of the Action response
		 */
		public ActionResponse(String status, long delay) { 
			// No validation here; parseTestConfiguration only builds instances with S, N, F or E.
			this.status = status;
			this.delay = delay;
		}
	}
	
	/**
	 * Inner private interface used to set and get the Delayable task's Future Id
	 */
	private interface DelayRunnable extends Runnable {
		/**
		 * Lets a delayed task know its own task id, set before scheduling, so its run can remove
		 * its entry from delayScheduled.
		 */
		String getId();
		void   setId(String taskId);
	}
}
