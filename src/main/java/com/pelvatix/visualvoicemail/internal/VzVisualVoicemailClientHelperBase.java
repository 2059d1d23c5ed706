package com.pelvatix.visualvoicemail.internal;

import com.pelvatix.visualvoicemail.api.events.IProvisioning;
import com.pelvatix.visualvoicemail.api.events.IVoicemailManagement;
import com.pelvatix.visualvoicemail.api.events.IVoicemailServerConnection;
import com.pelvatix.visualvoicemail.api.events.ProvisioningEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementAttachmentEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementGreetingEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailManagementMessageEventArgs;
import com.pelvatix.visualvoicemail.api.events.VoicemailServerConnectionEventArgs;

public class VzVisualVoicemailClientHelperBase {

  // A sequence number used when creating the thread names
  private int       callbackSeq = 0;

  // The client name used when creating the thread names
  private String    clientName  = null;

  // The callback sequence number lock
  private final Object callbackSeqLock = new Object();

  // The Provisioning event handler
  protected IProvisioning provisioningEventHandler = null;

  // The Provisioning event handler lock
  private final Object provisioningLock = new Object();

  // The server connection event handler
  protected IVoicemailServerConnection voicemailServerConnectionEventHandler = null;

  // The server connection event handler lock
  private final Object voicemailServerConnectionLock = new Object();

  // The VoicemailManagement event handler
  protected IVoicemailManagement voicemailManagementEventHandler = null;
  
  // The VoicemailManagement event handler lock
  private final Object voicemailManagementLock = new Object();
  
  /**
   * Constructor
   * <p>
   * The constructor for VzVisualVoicemailClientHelperBase.
   * 
   * @param clientName
   * The client name
   */
  protected VzVisualVoicemailClientHelperBase(String clientName) {
    // The name is used as given in every callback thread name. A null name gives thread names that
    // start with "null-".
    this.clientName = clientName;
  }

  /**
   * getNextCallbackSeq
   * <p>
   * Increments and returns the next callback sequence.
   * 
   * @return The next sequence in the callbackSeq object
   */
  private int getNextCallbackSeq() {
    // One counter is shared by all event kinds, so numbers are unique across every callback thread
    // this object creates. The first value is 1; for example, a first provisioning event on client
    // "vm" runs on a thread named "vm-Provisioning-1".
    synchronized (this.callbackSeqLock) {
      return ++this.callbackSeq;
    }
  }

  /**
   * onProvisioningEvent
   * <p>
   * Called when an provisioning event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IProvisioning event handler.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the provisioning event callbacks.
   * 
   * @param args
   * The ProvisioningEventArgs object from the callback with the provisioning event
   * details
   */
  public void onProvisioningEvent(final ProvisioningEventArgs args) {
    // This check reads the field without the provisioning lock. If no handler is registered, the
    // event is dropped and no thread or sequence number is used.
    if (this.provisioningEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-Provisioning-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        // The handler field is read here, when the thread runs, not when the event was raised. The
        // call goes to whatever handler is registered at that moment. Any RuntimeException ends
        // this thread with nothing reported.
        public void run() {
          try {
            // Call the IProvisioning event handler to deliver the event
            provisioningEventHandler.onProvisioningEvent(args);
          } catch (RuntimeException e) {
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  /**
   * onVoicemailManagementAttachmentEvent
   * <p>
   * Called when an attachment event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IVoicemailManagement event handler.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the voicemail management attachment event callbacks.
   * 
   * @param args
   *          The VoicemailManagementAttachmentEventArgs object from the callback with
   *          the voicemail management attachment event details
   * @param delay
   *          The amount of delay (in milliseconds) to wait before delivering
   *          this notification If the value is 0 or less, no delay is applied
   */
  public void onVoicemailManagementAttachmentEvent(final VoicemailManagementAttachmentEventArgs args,
          final long delay) {
    // If no management handler is registered, the event is dropped before any thread is made, and
    // the delay is never applied.
    if (this.voicemailManagementEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-ManagementAttachment-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      final long requestedMillis = System.currentTimeMillis();
      // The wait is measured from requestedMillis, taken before this thread is created, so thread
      // start-up time counts toward the delay rather than adding to it. For example, with delay
      // 500 and a thread that starts 20 ms late, it sleeps about 480 ms.
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        // The handler field is read when the thread runs, after any delay, not when the event was
        // raised. Any RuntimeException is dropped with nothing reported.
        public void run() {
          try {
            // Check for a delay
            if (delay > 0) {
              // Need to implement the delay
              // Calculate the end of the delay
              while (true) {
                // An interrupt does not cut the delay short. The loop catches it, works out the
                // time left to the same deadline, and sleeps again. For example, with delay 500
                // and an interrupt 300 ms after the request, it sleeps about 200 ms more before
                // delivering.
                try {
                  long remainingDelay = (requestedMillis + delay) - System.currentTimeMillis();
                  if (remainingDelay > 0) {
                    Thread.sleep(remainingDelay);
                  }
                  // This is reached only once the deadline has passed or no time was left, so each
                  // event is delivered at most once.
                  break;
                } catch (InterruptedException e) {
                }
              }
            }

            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementAttachmentEvent(args);
          } catch (RuntimeException e) {
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  /**
   * onVoicemailManagementGreetingAttachmentEvent
   * <p>
   * Called when an greeting attachment event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IVoicemailManagement event handler.
   * <p>
   * This sends both the greeting and the attachment callbacks.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the voicemail management greeting attachment event callbacks.
   * 
   * @param gArgs
   *          The VoicemailManagementGreetingEventArgs object from the callback with
   *          the voicemail management greeting event details
   * @param attArgs
   *          The VoicemailManagementAttachmentEventArgs object from the callback with
   *          the voicemail management attachment event details
   * @param delay
   *          The amount of delay (in milliseconds) to wait before delivering
   *          this notification If the value is 0 or less, no delay is applied
   */
  public void onVoicemailManagementGreetingAttachmentEvent(
          final VoicemailManagementGreetingEventArgs gArgs,
          final VoicemailManagementAttachmentEventArgs attArgs, final long delay) {
    // If no management handler is registered, both events are dropped and no sequence number is
    // used.
    if (this.voicemailManagementEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-ManagementGreetingAttachment-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      final long requestedMillis = System.currentTimeMillis();
      // Both callbacks run one after the other on this single thread, greeting first and
      // attachment second. If the greeting callback throws a RuntimeException, the attachment
      // callback is not made.
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        // The handler field is read when the thread runs, after any delay, not when the event was
        // raised. Any RuntimeException is dropped with nothing reported.
        public void run() {
          try {
            // Check for a delay
            if (delay > 0) {
              // Need to implement the delay
              // Calculate the end of the delay
              while (true) {
                try {
                  long remainingDelay = (requestedMillis + delay) - System.currentTimeMillis();
                  if (remainingDelay > 0) {
                    Thread.sleep(remainingDelay);
                  }
                  break;
                } catch (InterruptedException e) {
                }
              }
            }

            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementGreetingEvent(gArgs);
            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementAttachmentEvent(attArgs);
          } catch (RuntimeException e) {
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  /**
   * onVoicemailManagementGreetingEvent
   * <p>
   * Called when an greeting event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IVoicemailManagement event handler.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the voicemail management greeting event callbacks.
   * 
   * @param args
   *          The VoicemailManagementGreetingEventArgs object from the callback with
   *          the voicemail management greeting event details
   * @param delay
   *          The amount of delay (in milliseconds) to wait before delivering
   *          this notification If the value is 0 or less, no delay is applied
   */
  public void onVoicemailManagementGreetingEvent(final VoicemailManagementGreetingEventArgs args,
          final long delay) {
    // If no management handler is registered, the event is dropped and no sequence number is used.
    if (this.voicemailManagementEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-ManagementGreeting-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      final long requestedMillis = System.currentTimeMillis();
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        // The handler field is read when the thread runs, after any delay, not when the event was
        // raised. Any RuntimeException is dropped with nothing reported.
        public void run() {
          try {

            // Check for a delay
            if (delay > 0) {
              // Need to implement the delay
              // Calculate the end of the delay
              while (true) {
                try {
                  long remainingDelay = (requestedMillis + delay) - System.currentTimeMillis();
                  if (remainingDelay > 0) {
                    Thread.sleep(remainingDelay);
                  }
                  break;
                } catch (InterruptedException e) {
                }
              }
            }

            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementGreetingEvent(args);
          } catch (RuntimeException e) {
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  /**
   * onVoicemailManagementMessageAttachmentEvent
   * <p>
   * Called when an message attachment event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IVoicemailManagement event handler.
   * <p>
   * This sends both the message and the attachment callbacks.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the voicemail management message attachment event callbacks.
   * 
   * @param vmArgs
   *          The VoicemailManagementMessageEventArgs object from the callback with
   *          the voicemail management message event details
   * @param attArgs
   *          The VoicemailManagementAttachmentEventArgs object from the callback with
   *          the voicemail management attachment event details
   * @param delay
   *          The amount of delay (in milliseconds) to wait before delivering
   *          this notification If the value is 0 or less, no delay is applied
   */
  public void onVoicemailManagementMessageAttachmentEvent(
          final VoicemailManagementMessageEventArgs vmArgs,
          final VoicemailManagementAttachmentEventArgs attArgs, final long delay) {
    // If no management handler is registered, both events are dropped and no sequence number is
    // used.
    if (this.voicemailManagementEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-ManagementMessageAttachment-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      final long requestedMillis = System.currentTimeMillis();
      // Both callbacks run one after the other on this single thread, message first and attachment
      // second. If the message callback throws a RuntimeException, the attachment callback is not
      // made.
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        // The handler field is read when the thread runs, after any delay, not when the event was
        // raised. Any RuntimeException is dropped with nothing reported.
        public void run() {
          try {
            // Check for a delay
            if (delay > 0) {
              // Need to implement the delay
              // Calculate the end of the delay
              while (true) {
                try {
                  long remainingDelay = (requestedMillis + delay) - System.currentTimeMillis();
                  if (remainingDelay > 0) {
                    Thread.sleep(remainingDelay);
                  }
                  break;
                } catch (InterruptedException e) {
                }
              }
            }

            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementMessageEvent(vmArgs);
            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementAttachmentEvent(attArgs);
          } catch (RuntimeException e) {
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  /**
   * onVoicemailManagementMessageEvent
   * <p>
   * Called when an message event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IVoicemailManagement event handler.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the voicemail management message event callbacks.
   * 
   * @param args
   *          The VoicemailManagementMessageEventArgs object from the callback with
   *          the voicemail management message event details
   * @param delay
   *          The amount of delay (in milliseconds) to wait before delivering
   *          this notification If the value is 0 or less, no delay is applied
   */
  public void onVoicemailManagementMessageEvent(final VoicemailManagementMessageEventArgs args,
          final long delay) {
    // If no management handler is registered, the event is dropped and no sequence number is used.
    if (this.voicemailManagementEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-ManagementMessage-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      final long requestedMillis = System.currentTimeMillis();
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        // The handler field is read when the thread runs, after any delay, not when the event was
        // raised. Any RuntimeException is dropped with nothing reported.
        public void run() {
          try {
            // Check for a delay
            if (delay > 0) {
              // Need to implement the delay
              // Calculate the end of the delay
              while (true) {
                try {
                  long remainingDelay = (requestedMillis + delay) - System.currentTimeMillis();
                  if (remainingDelay > 0) {
                    Thread.sleep(remainingDelay);
                  }
                  break;
                } catch (InterruptedException e) {
                }
              }
            }

            // Call the IVoicemailManagement event handler to deliver the event
            voicemailManagementEventHandler.onVoicemailManagementMessageEvent(args);
          } catch (RuntimeException e) {
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  /**
   * onVoicemailServerConnectionEvent
   * <p>
   * Called when an server connection event occurs.
   * <p>
   * This method creates a new thread and calls the appropriate method in the
   * registered IVoicemailServerConnection event handler.
   * <p>
   * NOTE: This can be overridden to provide a different mechanism to communicate
   * the voicemail server connection event callbacks.
   * 
   * @param args
   *          The VoicemailServerConnectionEventArgs object from the callback with
   *          the server connection event details
   */
  public void onVoicemailServerConnectionEvent(final VoicemailServerConnectionEventArgs args) {
    // If no connection handler is registered, the event is dropped and no thread is made.
    if (this.voicemailServerConnectionEventHandler != null) {
      // Create a the thread name
      String threadName = this.clientName + "-ServerConnection-" + this.getNextCallbackSeq();

      // Create a new thread for this callback
      Thread callbackNotificationThread = new Thread(null, null, threadName) {
        public void run() {
          try {
            // Call the IVoicemailServerConnection event handler to deliver the
            // event
            voicemailServerConnectionEventHandler.onVoicemailServerConnectionEvent(args);
          } catch (RuntimeException e) {
            // This callback is the only one whose RuntimeException is printed. In every other
            // callback it is dropped with no output.
            e.printStackTrace();
          }
        }
      };

      // Start the thread
      callbackNotificationThread.start();
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////////////

  /**
   * registerProvisioningEvents
   * <p>
   * Registers the IProvisioning event handler.
   * 
   * @param provisioningEventHandler
   * The IProvisioning event handler object used to callback all provisioning events
   * @return A String object with the result, null if successful, or an error message if unsuccessful
   */
  public String registerProvisioningEvents(IProvisioning provisioningEventHandler) {
    String retval = null;
    // Each handler kind has its own lock, so registering one kind never waits on another kind.
    synchronized (this.provisioningLock) {
      // Only the first registration takes effect. A later one, even with the same object, is
      // refused until the handler is unregistered. Passing null leaves the slot empty and still
      // returns null.
      if (this.provisioningEventHandler == null) {
        this.provisioningEventHandler = provisioningEventHandler;
      }
      else {
        retval = "Event handler already registered";
      }
    }
    return retval;
  }
  
  /**
   * registerVoicemailManagementEvents
   * <p>
   * Registers the IVoicemailManagement event handler.
   * 
   * @param voicemailManagementEventHandler
   *          The IVoicemailManagement event handler object used to callback all
   *          voicemail management events
   * @return A String object with the result, null if successful, or an error
   *         message if unsuccessful
   */
  public String registerVoicemailManagementEvents(IVoicemailManagement voicemailManagementEventHandler) {
    String retval = null;
    synchronized (this.voicemailManagementLock) {
      // Only the first registration takes effect, and a later one is refused until the handler is
      // unregistered. Passing null leaves the slot empty and still returns null.
      if (this.voicemailManagementEventHandler == null) {
        this.voicemailManagementEventHandler = voicemailManagementEventHandler;
      }
      else {
        retval = "Event handler already registered";
      }
    }
    return retval;
  }

  /**
   * registerVoicemailServerConnectionEvents
   * <p>
   * Registers the IVoicemailServerConnection event handler.
   * 
   * @param voicemailServerConnectionEventHandler
   *          The IVoicemailServerConnection event handler object used to callback
   *          all server connection events
   * @return A String object with the result, null if successful, or an error
   *         message if unsuccessful
   */
  public String registerVoicemailServerConnectionEvents(IVoicemailServerConnection voicemailServerConnectionEventHandler) {
    String retval = null;
    synchronized (this.voicemailServerConnectionLock) {
      // Only the first registration takes effect, and a later one is refused until the handler is
      // unregistered. Passing null leaves the slot empty and still returns null.
      if (this.voicemailServerConnectionEventHandler == null) {
        this.voicemailServerConnectionEventHandler = voicemailServerConnectionEventHandler;
      }
      else {
        retval = "Event handler already registered";
      }
    }
    return retval;
  }

  /**
   * unregisterProvisioningEvents
   * <p>
   * Unregisters the provisioning connection event handler.
   * 
   * @param provisioning
   *          The IProvisioning event handler object used to callback all
   *          provisioning events
   * @return A String object with the result, null if successful, or an error
   *         message if unsuccessful
   */
  public String unregisterProvisioningEvents(IProvisioning provisioning) {
    String retval = null;
    synchronized (this.provisioningLock) {
      if (this.provisioningEventHandler != null) {
        // The handler is matched by identity (==), not equals, so only the exact object that was
        // registered can unregister it. Threads already started may still call it.
        if (this.provisioningEventHandler == provisioning) {
          this.provisioningEventHandler = null;
        }
        else {
          retval = "Event handler not the same as registered";
        }
      }
      else {
        retval = "Event handler not already registered";
      }
    }
    return retval;
  }
  
  /**
   * unregisterVoicemailManagementEvents
   * <p>
   * Unregisters the IVoicemailManagement event handler.
   * 
   * @param voicemailManagement
   *          The IVoicemailManagement event handler object used to callback all
   *          voicemail management events
   * @return A String object with the result, null if successful, or an error
   *         message if unsuccessful
   */
  public String unregisterVoicemailManagementEvents(IVoicemailManagement voicemailManagement) {
    String retval = null;
    synchronized (this.voicemailManagementLock) {
      if (this.voicemailManagementEventHandler != null) {
        // The handler is matched by identity (==), not equals, so only the exact registered object
        // can remove it. Threads already started, including delayed ones, may still call it.
        if (this.voicemailManagementEventHandler == voicemailManagement) {
          this.voicemailManagementEventHandler = null;
        }
        else {
          retval = "Event handler not the same as registered";
        }
      }
      else {
        retval = "Event handler not already registered";
      }
    }
    return retval;
  }

  /**
   * unregisterVoicemailServerConnectionEvents
   * <p>
   * Unregisters the server connection event handler.
   * 
   * @param voicemailServerConnection
   *          The IVoicemailServerConnection event handler object used to callback
   *          all server connection events
   * @return A String object with the result, null if successful, or an error
   *         message if unsuccessful
   */
  public String unregisterVoicemailServerConnectionEvents(IVoicemailServerConnection voicemailServerConnection) {
    String retval = null;
    synchronized (this.voicemailServerConnectionLock) {
      if (this.voicemailServerConnectionEventHandler != null) {
        // The handler is matched by identity (==), not equals, so only the exact registered object
        // can remove it. Threads already started may still call it.
        if (this.voicemailServerConnectionEventHandler == voicemailServerConnection) {
          this.voicemailServerConnectionEventHandler = null;
        }
        else {
          retval = "Event handler not the same as registered";
        }
      }
      else {
        retval = "Event handler not already registered";
      }
    }
    return retval;
  }
}
