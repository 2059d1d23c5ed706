/*
 * Adapts a remote IOblafenClient binder proxy to the local OblafenClient interface. Most calls are
 * forwarded one to one. A RemoteException is logged and then either rethrown wrapped in a
 * RuntimeException or replaced by a fallback value, depending on the method. Feature services are
 * fetched from the remote side on first request, wrapped in local Impl adapters and cached in
 * fields guarded by one shared lock; for the services reached through getService, binder death
 * clears the cache. Three private stub classes registered in the constructor receive remote
 * callbacks and pass them to local listener lists, which the add, remove and release methods
 * maintain under the instance monitor.
 */
package android.aidl.nexos;

import android.aidl.oblafen.chat.IChatService;
import android.aidl.oblafen.chat.IChatServiceImpl;
import android.aidl.oblafen.chat.IChatbotService;
import android.aidl.oblafen.chat.IChatbotServiceImpl;
import android.aidl.oblafen.chat.IGroupChatService;
import android.aidl.oblafen.chat.IGroupChatServiceImpl;
import android.aidl.oblafen.chat.ILocationService;
import android.aidl.oblafen.chat.ILocationServiceImpl;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreServiceImpl;
import android.aidl.nexos.client.IClientStateListener;
import android.aidl.nexos.client.IPridResponseListener;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft.IFileTransferServiceImpl;
import android.aidl.oblafen.provisioning.IProvisioningListener;
import android.aidl.oblafen.session.ISharedSessionService;
import android.aidl.oblafen.session.ISharedSessionServiceImpl;
import android.aidl.oblafen.telephony.IBroadworksAnywhereService;
import android.aidl.oblafen.telephony.IBroadworksAnywhereServiceImpl;
import android.aidl.oblafen.telephony.IBroadworksCallPark;
import android.aidl.oblafen.telephony.IBroadworksCallParkImpl;
import android.aidl.oblafen.telephony.IBroadworksCallsService;
import android.aidl.oblafen.telephony.IBroadworksCallsServiceImpl;
import android.aidl.oblafen.telephony.IBroadworksFeatures;
import android.aidl.oblafen.telephony.IBroadworksFeaturesImpl;
import android.aidl.oblafen.telephony.IBroadworksSca;
import android.aidl.oblafen.telephony.IBroadworksScaImpl;
import android.aidl.oblafen.uce.IUCEService;
import android.aidl.oblafen.uce.IUCEServiceImpl;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailServiceImpl;
import android.content.ContentResolver;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.Connection;
import android.aidl.oblafen.ServiceStubs;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.RegInfoContact;
import oblafen.chat.ChatService;
import oblafen.chat.GroupChatService;
import oblafen.chat.LocationService;
import oblafen.chat.MessageStoreService;
import oblafen.chatbot.ChatbotService;
import oblafen.ft.FileTransferService;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.session.SharedSessionService;
import oblafen.telephony.BroadworksAnywhereService;
import oblafen.telephony.BroadworksCallPark;
import oblafen.telephony.BroadworksCallsService;
import oblafen.telephony.BroadworksFeatures;
import oblafen.telephony.BroadworksSca;
import oblafen.uce.UCEService;
import oblafen.voicemail.VoicemailService;

/**
 * Every method that reaches the remote side goes through iOblafen. The constructor dereferences it
 * at once, so it must not be null.
 */
public class IOblafenClientImpl implements OblafenClient {
  private static final String TAG = "IOblafenClientImpl";
  /**
   * Local subscribers for client state events. addClientStateListener keeps it free of duplicates,
   * and it is read only through snapshot copies, so a callback may remove entries while a dispatch
   * loop runs. The instance monitor guards it, like the two lists below.
   */
  private final ArrayList<ClientStateListener> clientStateListeners = new ArrayList<>(3);
  /**
   * Local subscribers for Prid events, with the same duplicate-free, snapshot-read rules as
   * clientStateListeners.
   */
  private final ArrayList<PridResponseListener> pridResponseListeners = new ArrayList<>(3);
  /**
   * Local subscribers for provisioning and emergency address events, with the same duplicate-free,
   * snapshot-read rules as the other two lists.
   */
  private final List<ProvisioningListener> provisioningListeners = new ArrayList<>(2);
  /**
   * Remote proxy passed to the constructor. Every forwarding method and every lazy getter calls
   * it, and this class never reassigns it.
   */
  private IOblafenClient iOblafen;
  /**
   * Cached adapters for getService. Each starts null, is filled on the first successful fetch, and
   * is set back to null by that service's binder death recipient, which forces a fresh fetch on
   * the next request.
   */
  private UCEService uceService;
  private FileTransferService ftService;
  private ChatService chatService;
  private ChatbotService chatbotService;
  /**
   * Cached adapters for the three Broadworks getters. Unlike the getService caches, no death
   * recipient is linked, so once set they stay set for the life of this object.
   */
  private IBroadworksScaImpl broadworksSca;
  private IBroadworksCallParkImpl broadworksCpa;
  private IBroadworksFeaturesImpl broadworksFeatures;
  private MessageStoreService messageStoreService;
  private VoicemailService voicemailService;
  private SharedSessionService sharedSessionService;
  private BroadworksAnywhereService broadworksAnywhereService;
  private BroadworksCallsService broadworksCallsService;
  private LocationService locationService;
  private GroupChatService groupChatService;
  /**
   * Monitor shared by every lazy service getter, so a slow remote fetch for one service delays
   * fetches of all the others. It is separate from the instance monitor that guards the listener
   * lists, so listener changes never wait on a remote fetch.
   */
  private final Object serviceBindLock = new Object();

  /**
   * Registers one stub of each listener kind with the remote side before any local listener can be
   * added. Callbacks arriving before the first add call are dispatched to empty snapshots and
   * lost. A RemoteException from any registration escapes the constructor, and registrations
   * already made stay in place.
   */
  public IOblafenClientImpl(IOblafenClient iOblafen) throws RemoteException {
    Log.add(TAG + ": constructor");
    this.iOblafen = iOblafen;
    this.iOblafen.setProvisioningListener(new IProvisioningListenerImpl());
    this.iOblafen.setClientStateListener(new IClientStateListenerImpl());
    this.iOblafen.setPridResponseListener(new IPridResponseListenerImpl());
  }

  /**
   * Copies the list under the instance monitor, so dispatch loops walk a stable array even while a
   * callback removes itself or another thread adds a listener.
   */
  private synchronized ClientStateListener[] getClientStateListeners() {
    return clientStateListeners.toArray(new ClientStateListener[0]);
  }

  private synchronized PridResponseListener[] getPridResponseListeners() {
    return pridResponseListeners.toArray(new PridResponseListener[0]);
  }

  /**
   * Presizes the array to the list size, so toArray fills it in place; the result is the same as
   * the zero-length form used above.
   */
  private synchronized ProvisioningListener[] getProvisioningListeners() {
    ProvisioningListener[] provisioningListeners = new ProvisioningListener[this.provisioningListeners.size()];
    return this.provisioningListeners.toArray(provisioningListeners);
  }

  /**
   * Follows the usual wrapper rule: a RemoteException is logged and rethrown unchecked, so callers
   * must be ready for a RuntimeException rather than a checked exception.
   */
  public void acceptEndUserMessage(String msg, String tag) {
    try {
      iOblafen.acceptEndUserMessage(msg, tag);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * contains uses equals, so adding the same listener twice leaves one entry, and that listener is
   * notified once per event.
   */
  public synchronized void addClientStateListener(ClientStateListener clientStateListener) {
    if (!clientStateListeners.contains(clientStateListener)) {
      clientStateListeners.add(clientStateListener);
    }
  }

  /**
   * Same duplicate rule as addClientStateListener.
   */
  public synchronized void addPridResponseListener(PridResponseListener pridResponseListener) {
    if (!pridResponseListeners.contains(pridResponseListener)) {
      pridResponseListeners.add(pridResponseListener);
    }
  }

  /**
   * Same duplicate rule as addClientStateListener.
   */
  public synchronized void addProvisioningListener(ProvisioningListener provisioningListener) {
    if (!provisioningListeners.contains(provisioningListener)) {
      provisioningListeners.add(provisioningListener);
    }
  }

  public void addProxy(String proxyAddress, int proxyPort) {
  }

  public void addTelecomServiceConnection(Connection connection) {
  }

  public void clearProvPersonalData(int clearAllPersonalData) {
    try {
      iOblafen.clearProvPersonalData(clearAllPersonalData);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Catches Exception, not only RemoteException, so any runtime exception from the proxy call is
   * also wrapped in a new RuntimeException. expireProvisioningData, formatToLocalPhoneNumber,
   * getOmaAcsConfig, getProvProtocol, getProvUrl, refreshRegistration and resetProvisioningData
   * use the same broad catch.
   */
  public void clearProvisioningData() {
    try {
      iOblafen.clearProvisioningData();
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void deprovisionACS() {
    try {
      iOblafen.deprovisionACS();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void disableVoiceCallingTags() {
    try {
      iOblafen.disableVoiceCallingTags();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void expireProvisioningData() {
    try {
      iOblafen.expireProvisioningData();
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String formatToLocalPhoneNumber(String phoneNumber) {
    try {
      return iOblafen.formatToLocalPhoneNumber(phoneNumber);
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String formatUriFromPhoneNumber(String phoneNumber) {
    return null;
  }

  /**
   * Of the two overloads, only this one forwards to the remote side; the protocol int is passed
   * through unchanged.
   */
  public String formatUriFromPhoneNumber(String phoneNumber, int protocol) {
    try {
      return iOblafen.formatUriFromPhoneNumber(phoneNumber, protocol);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * The unlocked first test skips the lock once an adapter is cached. Inside the lock, the remote
   * getter runs before the field is rechecked, so a thread that waited on the lock still makes one
   * remote call, and its result is dropped if another thread has already cached an adapter. A null
   * remote result leaves the field null and returns null, and the next call tries again.
   */
  public BroadworksCallPark getBroadworksCallPark() {
    try {
      if (broadworksCpa == null) {
        synchronized (serviceBindLock) {
          IBroadworksCallPark iCpa = iOblafen.getBroadworksCallPark();
          if (broadworksCpa == null && iCpa != null) {
            broadworksCpa = new IBroadworksCallParkImpl(iCpa);
          }
        }
      }
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
    return broadworksCpa;
  }

  /**
   * Same lazy, lock-and-recheck pattern as getBroadworksCallPark, wrapping the remote features
   * interface in IBroadworksFeaturesImpl.
   */
  public BroadworksFeatures getBroadworksFeatures() {
    try {
      if (broadworksFeatures == null) {
        synchronized (serviceBindLock) {
          IBroadworksFeatures iFeatures = iOblafen.getBroadworksFeatures();
          if (broadworksFeatures == null && iFeatures != null) {
            broadworksFeatures = new IBroadworksFeaturesImpl(iFeatures);
          }
        }
      }
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
    return broadworksFeatures;
  }

  /**
   * Same lazy pattern again, for IBroadworksScaImpl; a null remote result is not cached, so later
   * calls retry the remote fetch.
   */
  public BroadworksSca getBroadworksSca() {
    try {
      if (broadworksSca == null) {
        synchronized (serviceBindLock) {
          IBroadworksSca iSca = iOblafen.getBroadworksSca();
          if (broadworksSca == null && iSca != null) {
            broadworksSca = new IBroadworksScaImpl(iSca);
          }
        }
      }
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
    return broadworksSca;
  }

  /**
   * Converts the remote int with ClientState.valueOf. On RemoteException it returns
   * STATE_UNDEFINED instead of throwing, so a failed remote call reads as that state to the
   * caller.
   */
  public ClientState getClientState() {
    try {
      return ClientState.valueOf(iOblafen.getClientState());
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      return ClientState.STATE_UNDEFINED;
    }
  }

  public String getConnectedProxy() {
    try {
      return iOblafen.getConnectedProxy();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null on RemoteException instead of throwing. getLocalIp, getLocalUserUri and
   * getLocalUserUris follow the same rule, so a null result from any of them may mean the remote
   * call failed.
   */
  public String getConnectionFeatureTag() {
    try {
      return iOblafen.getConnectionFeatureTag();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      return null;
    }
  }

  public ContentResolver getContentResolver() {
    return null;
  }

  public Context getContext() {
    return null;
  }

  public String getDeviceId() {
    try {
      return iOblafen.getDeviceId();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String getDeviceName() {
    try {
      return iOblafen.getDeviceName();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public int getInternalErrorCode() {
    return 0;
  }

  @Override
  public String getLocalIp() {
    try {
      return iOblafen.getLocalIp();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      return null;
    }
  }

  public String getLocalUserUri() {
    try {
      return iOblafen.getLocalUserUri();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      return null;
    }
  }

  public String[] getLocalUserUris() {
    try {
      return iOblafen.getLocalUserUris();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      return null;
    }
  }

  /**
   * On RemoteException it returns the name of FlavorConfig's default network rather than throwing,
   * so callers get a network name even when the remote side is unreachable.
   */
  public String getNetworkName() {
    try {
      return iOblafen.getNetworkName();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      return FlavorConfig.getDefaultNetwork().name;
    }
  }

  public String getOblafenClientId() {
    try {
      return iOblafen.getOblafenClientId();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String getOmaAcsConfig(String configPath, String configName) {
    try {
      return iOblafen.getOmaAcsConfig(configPath, configName);
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String getOwnPrid() {
    try {
      return iOblafen.getOwnPrid();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public long getPeer() {
    return -1;
  }

  public String getPhoneNumber() {
    return null;
  }

  public String getProvProtocol() {
    try {
      return iOblafen.getProvProtocol();
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String getProvUrl() {
    try {
      return iOblafen.getProvUrl();
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * The remote int is converted with ProvisioningStep.valueOf; a RemoteException is rethrown
   * unchecked.
   */
  public ProvisioningStep getProvisioningStep() {
    try {
      return ProvisioningStep.valueOf(iOblafen.getProvisioningStep());
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public int getRegFailedSipStatusCode() {
    return 0;
  }

  public String getRegFailedSipWarningHeader() {
    return null;
  }

  public RegInfoContact[] getRegInfoContact() {
    try {
      return iOblafen.getRegInfoContact();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public int getRegistrationFailReasonCode() {
    return 0;
  }

  public String getRegistrationFailReasonInfo() {
    return null;
  }

  /**
   * Resolves a service by string key. The keys handled are uce, filetransfer, chat, chatbot,
   * location, groupchat, message_store, SharedSessionService, voicemail, broadworks_anywhere and
   * broadworks_calls; any other key, or null, matches no branch. A cached adapter is returned at
   * once. Otherwise, under serviceBindLock, the result starts as the matching ServiceStubs
   * constant and the remote getter is called. A non-null remote result is wrapped, cached and
   * watched for death, and the cached adapter then replaces the stub. Example: chat with the
   * remote returning null yields ServiceStubs.CHAT_SERVICE.
   */
  public OblafenClientListener getService(String serviceType) {
    // Each branch assigns its stub before any remote call, so a RemoteException caught at the end
    // returns that stub; an unknown key leaves this null.
    OblafenClientListener service = null;
    try {
      if ("uce".equals(serviceType)) {
        if (uceService == null) {
          synchronized (serviceBindLock) {
            // The stub is the fallback result whenever no adapter ends up cached, so callers get
            // the stub rather than null when the remote returns no service.
            service = ServiceStubs.UCE_SERVICE;
            // Called even if another thread cached an adapter while this one waited for the lock;
            // the recheck below then ignores this second remote result.
            IUCEService iUCEService = iOblafen.getUCEService();
            if (uceService == null && iUCEService != null) {
              uceService = new IUCEServiceImpl(iUCEService);
              // Death is watched on this service's own binder, so only the uce cache is cleared
              // when it dies; the other services keep their adapters.
              IBinder iBinder = iUCEService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  // Runs on a binder thread without taking serviceBindLock. Clearing the field
                  // makes the next getService call for uce fetch and wrap a fresh remote service.
                  // Unlinking drops this recipient, so it fires at most once.
                  Log.add(TAG, ": getUCEService: binderDied");
                  uceService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            // Reads the field rather than a local wrapper, so a thread that lost the race still
            // returns the adapter cached by the winner.
            if (uceService != null) {
              service = uceService;
            }
          }
        } else {
          // Fast path without the lock once an adapter is cached.
          service = uceService;
        }
      } else if ("filetransfer".equals(serviceType)) {
        // Same pattern as the uce branch, for the file transfer service and its own death
        // recipient.
        if (ftService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.FILETRANSFER_SERVICE;
            IFileTransferService iFileService = iOblafen.getFileTransferService();
            if (ftService == null && iFileService != null) {
              ftService = new IFileTransferServiceImpl(iFileService);
              IBinder iBinder = iFileService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getFileTransferService: binderDied");
                  ftService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (ftService != null) {
              service = ftService;
            }
          }
        } else {
          service = ftService;
        }
      } else if ("chat".equals(serviceType)) {
        // Same pattern for chat; the chat and groupchat caches are separate fields, so each has
        // its own death recipient.
        if (chatService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.CHAT_SERVICE;
            IChatService iChatService = iOblafen.getChatService();
            if (chatService == null && iChatService != null) {
              chatService = new IChatServiceImpl(iChatService);
              IBinder iBinder = iChatService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getChatService: binderDied");
                  chatService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (chatService != null) {
              service = chatService;
            }
          }
        } else {
          service = chatService;
        }
      } else if ("chatbot".equals(serviceType)) {
        // Same pattern for chatbot.
        if (chatbotService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.CHATBOT_SERVICE;
            IChatbotService iChatbotService = iOblafen.getChatbotService();
            if (chatbotService == null && iChatbotService != null) {
              chatbotService = new IChatbotServiceImpl(iChatbotService);
              IBinder iBinder = iChatbotService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getChatbotService: binderDied");
                  chatbotService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (chatbotService != null) {
              service = chatbotService;
            }
          }
        } else {
          service = chatbotService;
        }
      } else if ("location".equals(serviceType)) {
        // Same pattern for location.
        if (locationService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.LOCATION_SERVICE;
            ILocationService iLocationService = iOblafen.getLocationService();
            if (locationService == null && iLocationService != null) {
              locationService = new ILocationServiceImpl(iLocationService);
              IBinder iBinder = iLocationService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getLocationService: binderDied");
                  locationService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (locationService != null) {
              service = locationService;
            }
          }
        } else {
          service = locationService;
        }
      } else if ("groupchat".equals(serviceType)) {
        if (groupChatService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.GROUPCHAT_SERVICE;
            IGroupChatService iGroupChatService = iOblafen.getGroupChatService();
            if (groupChatService == null && iGroupChatService != null) {
              groupChatService = new IGroupChatServiceImpl(iGroupChatService);
              IBinder iBinder = iGroupChatService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getGroupChatService: binderDied");
                  groupChatService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (groupChatService != null) {
              service = groupChatService;
            }
          }
        } else {
          service = groupChatService;
        }
      } else if ("message_store".equals(serviceType)) {
        // Same pattern for message_store; the key includes the underscore exactly.
        if (messageStoreService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.MESSAGESTORE_SERVICE;
            IMessageStoreService iMessageStoreService = iOblafen.getMessageStoreService();
            if (messageStoreService == null && iMessageStoreService != null) {
              messageStoreService = new IMessageStoreServiceImpl(iMessageStoreService);
              IBinder iBinder = iMessageStoreService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getMessageStoreService: binderDied");
                  messageStoreService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (messageStoreService != null) {
              service = messageStoreService;
            }
          }
        } else {
          service = messageStoreService;
        }
      } else if ("SharedSessionService".equals(serviceType)) {
        // Keys are matched case-sensitively, and unlike the others this one is in mixed case, so
        // callers must pass SharedSessionService exactly.
        if (sharedSessionService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.SESSION_SERVICE;
            ISharedSessionService iSharedSessionService = iOblafen.getSharedSessionService();
            if (sharedSessionService == null && iSharedSessionService != null) {
              sharedSessionService = new ISharedSessionServiceImpl(iSharedSessionService);
              IBinder iBinder = iSharedSessionService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getSessionService: binderDied");
                  sharedSessionService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (sharedSessionService != null) {
              service = sharedSessionService;
            }
          }
        } else {
          service = sharedSessionService;
        }
      } else if ("voicemail".equals(serviceType)) {
        // Same pattern for voicemail.
        if (voicemailService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.VOICEMAIL_SERVICE;
            IVoicemailService iVoicemailService = iOblafen.getVoicemailService();
            if (voicemailService == null && iVoicemailService != null) {
              voicemailService = new IVoicemailServiceImpl(iVoicemailService);
              IBinder iBinder = iVoicemailService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getVoicemailService: binderDied");
                  voicemailService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (voicemailService != null) {
              service = voicemailService;
            }
          }
        } else {
          service = voicemailService;
        }
      } else if ("broadworks_anywhere".equals(serviceType)) {
        // Same pattern for broadworks_anywhere. Unlike the three Broadworks getters above, this
        // service is watched for binder death.
        if (broadworksAnywhereService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.BROADWORKS_ANYWHERE_SERVICE;
            IBroadworksAnywhereService bwService = iOblafen.getBroadworksAnywhereService();
            if (broadworksAnywhereService == null && bwService != null) {
              broadworksAnywhereService = new IBroadworksAnywhereServiceImpl(bwService);
              IBinder iBinder = bwService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getBroadworksAnywhereService: binderDied");
                  broadworksAnywhereService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (broadworksAnywhereService != null) {
              service = broadworksAnywhereService;
            }
          }
        } else {
          service = broadworksAnywhereService;
        }
      } else if ("broadworks_calls".equals(serviceType)) {
        // Same pattern for broadworks_calls, the last key; a key that falls past this branch
        // leaves service null.
        if (broadworksCallsService == null) {
          synchronized (serviceBindLock) {
            service = ServiceStubs.BROADWORKS_CALLS_SERVICE;
            IBroadworksCallsService bwCallService = iOblafen.getBroadworksCallsService();
            if (broadworksCallsService == null && bwCallService != null) {
              broadworksCallsService = new IBroadworksCallsServiceImpl(bwCallService);
              IBinder iBinder = bwCallService.asBinder();
              iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                  Log.add(TAG, ": getBroadworksCallsService: binderDied");
                  broadworksCallsService = null;
                  iBinder.unlinkToDeath(this, 0);
                }
              }, 0);
            }
            if (broadworksCallsService != null) {
              service = broadworksCallsService;
            }
          }
        } else {
          service = broadworksCallsService;
        }
      }
    } catch (RemoteException e) {
      // Reached by a RemoteException from any remote getter or from linkToDeath. The exception is
      // logged, not rethrown, and the value assigned so far is returned.
      Log.printStackTrace(e);
    }
    return service;
  }

  public long getSipClientPeer() {
    return 0;
  }

  public void getVMAAspToken() {
    try {
      iOblafen.getVMAAspToken();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void init(String address, int port, String userName, String password) {

  }

  public void inputCredentials(String userName, String password, String domain) {
  }

  public void invokeOnWebPageRedirected(String url) {
    try {
      iOblafen.invokeOnWebPageRedirected(url);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public boolean isLocalUserUri(String uri) {
    return false;
  }

  /**
   * Returns the remote answer directly; a RemoteException is rethrown unchecked rather than read
   * as false.
   */
  public boolean isProvisioned() {
    try {
      return iOblafen.isProvisioned();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public boolean isSignInTimingOut() {
    try {
      return iOblafen.isSignInTimingOut();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public boolean isSigningIn() {
    return false;
  }

  public void provisioning() {

  }

  public void reProvisioning() {
    try {
      iOblafen.reProvisioning();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public String reformatUriIfNeeded(String uri) {
    return null;
  }

  public void refreshAcsDocument() {
    try {
      iOblafen.refreshAcsDocument();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void refreshRegistration() {
    try {
      iOblafen.refreshRegistration();
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void rejectEndUserMessage(String msg) {
    try {
      iOblafen.rejectEndUserMessage(msg);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Clears only the local listener lists. The stubs registered in the constructor stay registered
   * with the remote side and the cached services stay cached, so later remote callbacks reach no
   * listener until new ones are added.
   */
  public synchronized void release() {
    Log.add(TAG, ": release");
    clientStateListeners.clear();
    pridResponseListeners.clear();
    provisioningListeners.clear();
  }

  /**
   * ArrayList.remove uses equals and drops one entry; since adds are duplicate-free, that removes
   * the listener entirely. Removing a listener that is not present does nothing.
   */
  public synchronized void removeClientStateListener(ClientStateListener clientStateListener) {
    clientStateListeners.remove(clientStateListener);
  }

  public void removePridRequest(String oblafenClientId, boolean removeAll) {
    try {
      iOblafen.removePridRequest(oblafenClientId, removeAll);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Also called by the Prid stub when a listener throws during dispatch.
   */
  public synchronized void removePridResponseListener(PridResponseListener pridResponseListener) {
    pridResponseListeners.remove(pridResponseListener);
  }

  /**
   * Also called by the provisioning stub when a listener throws during dispatch.
   */
  public synchronized void removeProvisioningListener(ProvisioningListener provisioningListener) {
    provisioningListeners.remove(provisioningListener);
  }

  public void removeTelecomServiceConnection(Connection connection) {
  }

  public void renewSPCToken() {
    try {
      iOblafen.renewSPCToken();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void resetProvisioningData() {
    try {
      iOblafen.resetProvisioningData();
    } catch (Exception e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void resetRegisterTags() {
    try {
      iOblafen.resetRegisterTags();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void responseEndUserConfirmation(String uri, int resCode, String resPhrase) {
    try {
      iOblafen.responseEndUserConfirmation(uri, resCode, resPhrase);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike resumeSigninWithoutWifi, a RemoteException here is only logged, so the caller gets no
   * sign that the remote call failed.
   */
  public void resumeSignin(int provisioningOption) {
    try {
      iOblafen.resumeSignIn(provisioningOption);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
    }
  }

  public void resumeSigninWithoutWifi(int provisioningOption) {
    try {
      iOblafen.resumeSigninWithoutWifi(provisioningOption);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public boolean sendCapRequest(String publisherId, String subscriberId, Map<String, String> capMap) {
    try {
      return iOblafen.sendCapRequest(publisherId, subscriberId, capMap);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void sendEmergencyAddressRequest() {
    try {
      iOblafen.sendEmergencyAddressRequest();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void sendGetPridsRequest() {
    try {
      iOblafen.sendGetPridsRequest();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void setDeviceName(String deviceName) {
    try {
      iOblafen.setDeviceName(deviceName);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Address parts are forwarded in parameter order, and the boolean flag is forwarded unchanged.
   */
  public void setInputProvisioningAddress(String houseNumber, String houseNumberSuffix, String preDirectional,
      String streetName, String streetSuffix, String postDirectional, String city, boolean fixStaticEmergencyAddres) {
    try {
      iOblafen.setInputProvisioningAddress(houseNumber, houseNumberSuffix, preDirectional, streetName, streetSuffix,
          postDirectional, city, fixStaticEmergencyAddres);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  public void setUserIdentity(String publicUri, String privateId, String password) {
  }

  /**
   * After asking the remote side to sign in, reads the state once. If it reads STATE_REGISTERED,
   * local client state listeners are notified with that state on a new thread; any other state
   * gives no notification here. A RemoteException from signIn or getClientState is logged and
   * swallowed, so neither the caller nor the listeners hear of it.
   */
  public void signIn() {
    Log.addLog("IOblafenClient: setUserIdentity");
    try {
      iOblafen.signIn();
      // Read right after signIn returns, so the result reflects whatever state the remote side
      // reports at that moment.
      final ClientState clientSate = ClientState.valueOf(iOblafen.getClientState());
      Log.addLog("IOblafenClient: setUserIdentity: clientState = ", clientSate);
      if (clientSate == ClientState.STATE_REGISTERED) {
        // The notification runs off the caller's thread, so neither listener code nor the remote
        // client id lookup blocks signIn. The snapshot is taken when the thread runs, not when it
        // starts.
        new Thread(new Runnable() {
          @Override
          public void run() {
            for (ClientStateListener clientStateListener : getClientStateListeners()) {
              // Unlike the stub dispatchers below, a failure here is dropped without logging, and
              // the listener stays in the list.
              try {
                // getOblafenClientId makes a remote call and throws RuntimeException on failure.
                // That exception is caught by the surrounding catch, so that listener gets no
                // callback.
                clientStateListener.onClientStateChanged(getOblafenClientId(), ClientState.STATE_REGISTERED);
              } catch (Exception e) {
              }
            }
          }
        }).start();
      }
    } catch (RemoteException e) {
      Log.printStackTrace(e);
    }
  }

  /**
   * A RemoteException is logged and swallowed, like resumeSignin, so the caller cannot tell
   * whether sign-out reached the remote side.
   */
  public void signOut() {
    try {
      iOblafen.signOut();
    } catch (RemoteException e) {
      Log.printStackTrace(e);
    }
  }

  public void supplyProvisioningNumber(String phoneNumber) {
    try {
      iOblafen.supplyProvisioningNumber(phoneNumber);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the remote int unchanged; a RemoteException is rethrown unchecked.
   */
  public int supplyProvisioningOTP(String otp) {
    try {
      return iOblafen.supplyProvisioningOTP(otp);
    } catch (RemoteException e) {
      Log.printStackTrace(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Receives state changes from the remote side, typically on a binder thread, and passes each one
   * to every local listener after converting the int with ClientState.valueOf.
   */
  private class IClientStateListenerImpl extends IClientStateListener.Stub {
    @Override
    public void onClientStateChanged(String oblafenClientId, int clientState) {
      for (ClientStateListener clientStateListener : getClientStateListeners()) {
        try {
          clientStateListener.onClientStateChanged(oblafenClientId, ClientState.valueOf(clientState));
        } catch (Exception e) {
          Log.printStackTrace(e);
          // A listener that throws is logged and removed, so it cannot stop the other listeners in
          // this loop and gets no later events. Removing inside the loop is safe because the loop
          // walks a snapshot array. The conversion also runs inside the try, so an exception from
          // it removes the listener too.
          removeClientStateListener(clientStateListener);
        }
      }
    }
  }

  /**
   * Passes the three remote Prid events to local PridResponseListeners, with the same snapshot and
   * remove-on-throw rule as the client state stub.
   */
  private class IPridResponseListenerImpl extends IPridResponseListener.Stub {

    @Override
    public void onPridResponse(String oblafenClientId, PridDevice[] deviceList) {
      Log.add("IOblafenClientImpl: onPridResponse: oblafenClientId=" + oblafenClientId + ", deviceList=" + deviceList);
      // The device array is passed to each listener as received; every listener sees the same
      // array object.
      for (PridResponseListener pridResponseListener : getPridResponseListeners()) {
        try {
          pridResponseListener.onPridResponse(oblafenClientId, deviceList);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removePridResponseListener(pridResponseListener);
        }
      }
    }

    @Override
    public void onPridResponseFail(String oblafenClientId, int statusCode, int reasonCode, String reasonInfo,
        String warningHeader) {
      // Failure details are passed through as raw ints and strings, with no enum conversion.
      for (PridResponseListener pridResponseListener : getPridResponseListeners()) {
        try {
          pridResponseListener.onPridResponseFail(oblafenClientId, statusCode, reasonCode, reasonInfo, warningHeader);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removePridResponseListener(pridResponseListener);
        }
      }

    }

    @Override
    public void onRemovePridResponse(String oblafenClientId, boolean success) {
      // Same snapshot and remove-on-throw rule; the success flag is passed through unchanged.
      for (PridResponseListener pridResponseListener : getPridResponseListeners()) {
        try {
          pridResponseListener.onRemovePridResponse(oblafenClientId, success);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removePridResponseListener(pridResponseListener);
        }

      }
    }
  }

  /**
   * Passes each provisioning and emergency address event from the remote side to every local
   * ProvisioningListener. Every method follows one rule: take a snapshot, call each listener, and
   * on any exception log it and remove that listener.
   */
  private class IProvisioningListenerImpl extends IProvisioningListener.Stub {
    @Override
    public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] addressList) {
      // The address array is handed to each listener as received.
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onAlternateEmergencyAddresses(oblafenClientId, addressList);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onChangeEmergencyAddressFailed(String oblafenClientId, int fault, String message) {
      // The fault int is passed through unconverted here, unlike onProvisioningFailed, which maps
      // it to ProvisioningFault.
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onChangeEmergencyAddressFailed(oblafenClientId, fault, message);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onChangedEmergencyAddress(String oblafenClientId, String houseNumber, String preDirectional,
        String streetName, String streetSuffix, String postDirectional, String city, String postalCode) {
      // Address fields are forwarded in the same order they arrive; none is checked or converted.
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onChangedEmergencyAddress(oblafenClientId, houseNumber, preDirectional, streetName,
              streetSuffix, postDirectional, city, postalCode);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onEmergencyAddressNeeded(String oblafenClientId, int fault, String message) {
      // The fault stays a raw int, as in onChangeEmergencyAddressFailed.
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onEmergencyAddressNeeded(oblafenClientId, fault, message);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onProvisioningFailed(String oblafenClientId, int fault, String message, String debugInfo) {
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          // ProvisioningFault.valueOf runs inside the try, so an exception from the conversion is
          // handled like one from the listener and removes that listener.
          provisioningListener.onProvisioningFailed(oblafenClientId, ProvisioningFault.valueOf(fault), message,
              debugInfo);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onProvisioningStepChanged(String oblafenClientId, int newProvisioningStep) {
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          // The same applies here: an exception from ProvisioningStep.valueOf removes the listener
          // being called.
          provisioningListener.onProvisioningStepChanged(oblafenClientId,
              ProvisioningStep.valueOf(newProvisioningStep));
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onProvisioningSucceeded(String oblafenClientId) {
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onProvisioningSucceeded(oblafenClientId);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onQueriedEmergencyAddress(String oblafenClientId, String houseNumber, String preDirectional,
        String streetName, String streetSuffix, String postDirectional, String city, String postalCode) {
      // Same field order as onChangedEmergencyAddress, forwarded without conversion.
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onQueriedEmergencyAddress(oblafenClientId, houseNumber, preDirectional, streetName,
              streetSuffix, postDirectional, city, postalCode);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }

    @Override
    public void onQueryEmergencyAddressFailed(String oblafenClientId, int fault, String message) {
      // Last callback in this stub; the fault again stays a raw int.
      for (ProvisioningListener provisioningListener : getProvisioningListeners()) {
        try {
          provisioningListener.onQueryEmergencyAddressFailed(oblafenClientId, fault, message);
        } catch (Exception e) {
          Log.printStackTrace(e);
          removeProvisioningListener(provisioningListener);
        }
      }
    }
  }
}
