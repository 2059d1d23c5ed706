/*
 * Connects a native shared-session stack to Java listeners and to a SketchService that keeps each
 * session's sketch directives. Local requests (create, accept, reject, leave, markers, drawing,
 * bounds) go straight to native methods. Native callbacks are posted to one private HandlerThread,
 * which runs them one at a time in order. There they update the shared SessionInfo list, record
 * incoming directives in the SketchService, and notify every SharedSessionListener. Sessions are
 * looked up by session id for local calls and by remote SIP URI for callbacks. An entry is dropped
 * once a DISCONNECTED state arrives, and quit tears down the native peer and the thread.
 */
package com.meldevo.ndk.sharedsession.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meldevo.ndk.Log;
import com.meldevo.ndk.sharedsession.Constants;
import com.meldevo.ndk.sharedsession.SharedDrawingBoard;
import com.meldevo.ndk.sharedsession.SharedSessionDrawingListener;
import com.meldevo.ndk.sharedsession.SharedSessionListener;
import com.meldevo.ndk.sharedsession.SharedSessionNativeListener;
import com.meldevo.ndk.sharedsession.SharedSessionService;
import com.meldevo.ndk.sharedsession.util.SketchDirectiveHandler;
import com.meldevo.ndk.sharedsession.util.SketchService;
import com.meldevo.ndk.sip.SipUri;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveAddMarker;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundImage;
import com.meldevo.sharedsession.model.SketchDirectiveBounds;
import com.meldevo.sharedsession.model.SketchDirectiveDraw;
import com.meldevo.sharedsession.model.SketchDirectiveRemoveMarker;
import com.meldevo.sharedsession.model.SketchDirectiveUndo;
import com.meldevo.sharedsession.model.SketchDirectiveUser;
import com.meldevo.sharedsession.model.SketchId;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.model.SketchSnippet;
import com.meldevo.sharedsession.model.SketchTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharedSessionServiceImpl implements SharedSessionService, SharedSessionNativeListener, SharedSessionDrawingListener,
     SharedDrawingBoard
{
     private static final String TAG = "SharedSessionService";
     
     
     // Native
     public long peer;
     /**
      * Runs nativeInit once, when the class is first loaded and before any instance can call
      * nativeNew. Its boolean result is not checked.
      */
     static
     {
          nativeInit();
     }
     private native static boolean nativeInit();
     private native void nativeNew(long nativeService, long handle);
     private native void nativeDelete();
     private native String nativeCreateSession(SipUri remote, int sessionType);
     private native void nativeAcceptSession(String sessionId);
     private native void nativeRejectSession(String sessionId);
     private native void nativeLeaveSession(String sessionId);

     private native int nativeGetType(String sessionId);

     private native String nativeSendMarker(String sessionId, double latitude, double longitude, String name, String description);
     private native boolean nativeRemoveMarker(String sessionId, String sketchId);
     private native boolean nativeDrawDrawing(String sessionId, float width, int color, boolean erase, int nbCoords, double[] coords);
     private native boolean nativeDrawBackgroundColor(String sessionId, int a, int r, int g, int b);
     private native boolean nativeDrawImage(String sessionId, String mimeType, int imageSize, byte[] image);
     private native boolean nativeDrawUndo(String sessionId);
     private native boolean nativeSendBounds(String sessionId, int nbPoints, double[] coords);
     private native boolean nativeSendUser(String sessionId, double latitude, double longitude);
     
     
     // Java
     private HandlerThread m_handlerThread;
     private Handler m_handler;
     private ArrayList<SharedSessionListener> m_listeners;
     /**
      * Copy-on-write, so the handler thread can add or remove entries while caller threads iterate
      * it. Each iteration works on a snapshot and never throws ConcurrentModificationException.
      */
     private final CopyOnWriteArrayList<SessionInfo> sharedSessions = new CopyOnWriteArrayList<SessionInfo>();
     private SketchDirectiveHandler m_sketchDirectiveHandler;
     private SketchService m_sketchService;

     /**
      * Package-private, so instances come from within this package. The native peer is created
      * first, with the two given native handles, and the Java helpers and the dispatch thread
      * follow.
      */
     SharedSessionServiceImpl(Context context, long nativeService, long handle)
     {
          Log.I(TAG, ": SharedSessionServiceImpl(nativeService=", nativeService, ")");
          
          nativeNew(nativeService, handle);
          
          // This instance is handed to the directive handler, which sendDirective later uses to
          // process outgoing directives.
          m_sketchDirectiveHandler = new SketchDirectiveHandler(this);
          m_sketchService = new SketchService(context);
          m_listeners = new ArrayList<SharedSessionListener>();
          
          m_handlerThread = new HandlerThread("SharedSessionService-HandlerThread");
          m_handlerThread.start();
          // The Handler is bound to the new thread's looper, so every Runnable posted by the
          // native callbacks runs on that single thread in posting order.
          m_handler = new Handler(m_handlerThread.getLooper());
     }

     /**
      * A garbage-collection fallback that ends up in quit, releasing the native peer and stopping
      * the dispatch thread.
      */
     @Override
     protected void finalize() throws Throwable
     {
          Log.I(TAG, ": " + "finalize" + "()");
          super.finalize();
          quit();
     }

     @Override
     public void quit()
     {
          // The native peer is deleted before the thread stops. HandlerThread.quit also discards
          // any callback Runnables still queued and not yet run.
          nativeDelete();
          m_handlerThread.quit();
     }

     @Override
     public void addListener(SharedSessionListener listener)
     {        	
          Log.I(TAG, ": " + "addListener" + "(" + "istener=" + listener + ")");
          // Null and duplicate registrations are ignored, so each listener is notified at most
          // once per event.
          if (listener != null && !m_listeners.contains(listener))
          {
               m_listeners.add(listener);
          }
     }
     
     @Override
     public void removeListener(SharedSessionListener listener)
     {
          Log.I(TAG, ": " + "removeListener" + "(" + "listener=" + listener + ")");
          m_listeners.remove(listener);
     }

     @Override
     public String createSession(SipUri remote, SharedSessionType sessionType)
     {
          Log.I(TAG, ": " + "createSession(remote=" + remote + ", sessionType=" + sessionType + ")");
          // Passes the numeric code of the model session type. A null id means the native side
          // created nothing, and then no state is recorded here.
          String sessionId = nativeCreateSession(remote, sessionType.code);
          
          if (sessionId != null)
          {
               // The remote's URI string is stored so later callbacks, which identify a session
               // only by its SipUri, can find this entry through getSessionInfoByRemote.
               SessionInfo sharedSession = new SessionInfo(sessionId, remote.getUri(), sessionType);
               sharedSession.state = SessionState.OUTGOING;
               
               // The session is registered with the sketch service before it becomes visible in
               // sharedSessions, so directives for it have somewhere to be stored.
               m_sketchService.addSession(sessionId, sessionType);
               
               sharedSessions.add(sharedSession);
          }
          return sessionId;
     }

     @Override
     public boolean acceptSession(String sessionId)
     {
          Log.I(TAG, ": " + "acceptSession" + "(" + "sessionId=" + sessionId + ")");
          
          // Only sessions already tracked can be accepted, for example one added by
          // onIncomingSharedSession. An unknown id returns false without any native call.
          SessionInfo sessionInfo = getSessionInfoBySessionId(sessionId);
          boolean result = false;
          if (sessionInfo != null)
          {
               // The local state becomes ACTIVE before the native accept runs. Later state
               // callbacks overwrite it with the mapped stack state.
               sessionInfo.state = SessionState.ACTIVE;
               nativeAcceptSession(sessionId);
               result = true;
          }
          return result;
     }

     @Override
     public void rejectSession(String sessionId)
     {
          Log.I(TAG, ": " + "rejectSession" + "(" + "sessionId=" + sessionId + ")");
          // Unlike acceptSession, this goes to native code for any id, and the tracked list is
          // left as it is. An entry leaves sharedSessions only through onSharedSessionStateChange
          // with DISCONNECTED.
          nativeRejectSession(sessionId);
     }

     @Override
     public void leaveSession(String sessionId)
     {
          Log.I(TAG, ": " + "leaveSession" + "(" + "sessionId=" + sessionId + ")");
          nativeLeaveSession(sessionId);
     }
     
     @Override
     public void leaveAllSessions()
     {
          Log.addLog(TAG, ": " + "leaveAllSessions" + ": ");
          // Iterates a snapshot of the list, so entries removed by callbacks while the loop runs
          // do not disturb it. Each tracked session gets one leaveSession call.
          for (SessionInfo sharedSession : sharedSessions)
          {
               leaveSession(sharedSession.sessionId);
          }
     }

     @Override
     public SharedSessionType getType(String sessionId)
     {
          Log.I(TAG, ": " + "getType" + ": ");
          // The native layer reports the type as its integer code, which is converted to the model
          // enum here.
          return SharedSessionType.valueOf(nativeGetType(sessionId));
     }

     
     @Override
     public List<SketchDirective> getSketchDirectives(String sessionId)
     {
    	 Log.addLog(TAG, ": " + "getSketchDirectives" + ": sessionId=" + sessionId);
    	 return m_sketchService.getSketchDirectives(sessionId);
     }
     
     @Override
     public boolean canSketchUndo(String sessionId)
     {
          Log.addLog(TAG, ": " + "canSketchUndo" + ": sessionId=" + sessionId);
          return m_sketchService.canSketchUndo(sessionId);
     }
     
     @Override
     public boolean sendDirective(String sessionId, SketchDirective directive)
     {
          Log.addLog(TAG, ": " + "sendDirective" + ": sessionId=" + sessionId + ", directive=" + directive);
          boolean result = false;
          // Directives for untracked sessions are refused.
          if (getSessionInfoBySessionId(sessionId) != null)
          {
               // The directive is stored in the sketch service only after the handler reports
               // success, so the stored history holds only directives that were handled.
               if (m_sketchDirectiveHandler.handleDirective(sessionId, directive))
               {
                    m_sketchService.onDirectiveSent(sessionId, directive);
                    result = true;
               }
          }
          return result;
     }

     @Override
     public String sendMarker(String sessionId, double latitude, double longitude, String name, String description)
     {
          Log.I(TAG, ": " + "sendMarker" + ": ");
          return nativeSendMarker(sessionId, latitude, longitude, name, description);
     }

     @Override
     public boolean removeMarker(String sessionId, String sketchId)
     {
          Log.I(TAG, ": " + "removeMarker" + ": ");
          return nativeRemoveMarker(sessionId, sketchId);
     }

     @Override
     public boolean sendUser(String sessionId, double latitude, double longitude)
     {
          Log.I(TAG, ": " + "sendUser" + ": ");
          return nativeSendUser(sessionId, latitude, longitude);
     }
     
     @Override
     public boolean sendBounds(String sessionId, double[] coords)
     {
          Log.I(TAG, ": " + "sendBounds" + ": ");
          // nbPoints receives the array length, which counts doubles rather than pairs. Three
          // latitude/longitude pairs give an array of 6, so 6 is passed.
          return nativeSendBounds(sessionId, coords.length, coords);
     }

     @Override
     public boolean drawDrawing(String sessionId, float width, int a, int r, int g, int b, boolean erase, int nbCoords, double[] coords)
     {
          // Only whether coords is non-null is logged, not the coordinates themselves.
          Log.I(TAG, ": " + "drawDrawing" + ": width=" + width + ", alpha=" + a +
				", red=" + r + ", green=" + g + ", blue=" + b +
				", erase=" + erase + ", nbCoordinates=" + nbCoords +
				", coordinates=" + (coords != null));
          
          // The four channels are packed into one ARGB int. For example, a=255, r=255, g=0, b=0
          // becomes 0xFFFF0000. nbCoords is passed on as given and is not compared with
          // coords.length.
          return nativeDrawDrawing(sessionId, width, Color.argb(a, r, g, b), erase, nbCoords, coords);
     }
     
     @Override
     public boolean drawBackgroundColor(String sessionId, int a, int r, int g, int b)
     {
          Log.I(TAG, ": " + "drawBackgroundColor" + ": alpha=" +
				a + ", red=" + r + ", green=" + g + ", blue=" + b);
          // Unlike drawDrawing, the channels go to native code as four separate ints, not packed.
          return nativeDrawBackgroundColor(sessionId, a, r, g, b);
     }
     
     @Override
     public boolean drawImage(String sessionId, String mimeType, int imageSize, byte[] image)
     {
          Log.I(TAG, ": " + "drawImage" + ": mimeType=" + mimeType + ", size=" + imageSize + ", image=" + (image != null));
          return nativeDrawImage(sessionId, mimeType, imageSize, image);
     }
     
     @Override
     public boolean drawUndo(String sessionId)
     {
          Log.I(TAG, ": " + "drawUndo" + ": ");
          return nativeDrawUndo(sessionId);
     }
     
     // Internal
     private SessionInfo getSessionInfoBySessionId(String sessionId)
     {
          // A linear scan that returns the first match. TextUtils.equals also treats two null ids
          // as equal.
          for (SessionInfo sharedSession : sharedSessions)
          {
               if (TextUtils.equals(sessionId, sharedSession.sessionId))
               {
                    return sharedSession;
               }
          }
          return null;
     }
     
     /**
      * Matches by the remote's URI string against the stored remoteUri. remote must be non-null.
      * If two tracked sessions share a remote, the earlier-added one always wins.
      */
     private SessionInfo getSessionInfoByRemote(SipUri remote)
     {
          for (SessionInfo sharedSession : sharedSessions)
          {
               if (remote.getUri().equals(sharedSession.remoteUri))
               {
                    return sharedSession;
               }
          }
          return null;
     }

     /**
      * Dispatch loops run over this array copy, so a listener that adds or removes listeners
      * during a callback does not disturb the loop in progress.
      */
     private SharedSessionListener[] getListeners()
     {
          return m_listeners.toArray(new SharedSessionListener[]
          {});
     }
     
     /**
      * Runs on the handler thread, called from the directive callbacks below. A directive from a
      * remote that matches no tracked session is dropped without notifying anyone.
      */
     private void fireOnIncomingDirective(final SipUri uri, final SketchDirective directive)
     {
          SessionInfo sessionInfo = getSessionInfoByRemote(uri);
          if (sessionInfo != null)
          {
               // The directive is stored before listeners are told, so a listener that calls
               // getSketchDirectives from its callback already sees it.
               m_sketchService.onSessionDirectiveReceived(sessionInfo.sessionId, directive);
        	   
               for (SharedSessionListener listener : getListeners())
               {
                    // Each listener's exception is caught and logged, so one failing listener does
                    // not stop delivery to the rest.
                    try
                    {
                         listener.onIncomingDirective(sessionInfo.sessionId, directive);
                    }
                    catch (Exception e)
                    {
                         Log.printStackTrace(e);
                    }
               }
          }
     }

     @Override
     public SessionInfo getActiveSession()
     {
          Log.addLog(TAG, ": " + "getActiveSession" + ": ");
          // Returns the first ACTIVE session in insertion order, or null, even when several are
          // active.
          for (SessionInfo sharedSession : sharedSessions)
          {
               if (sharedSession.state == SessionState.ACTIVE)
               {
                    return sharedSession;
               }
          }
          return null;
     }
     
     @Override
     public SessionInfo getIncomingSession()
     {
          Log.addLog(TAG, ": " + "getIncomingSession" + ": ");
          // Returns the first session still in INCOMING state, the state set by
          // onIncomingSharedSession until a state change replaces it.
          for (SessionInfo sharedSession : sharedSessions)
          {
               if (sharedSession.state == SessionState.INCOMING)
               {
                    return sharedSession;
               }
          }
          return null;
     }
     
     @Override
     public SessionInfo getSessionWithId(String id)
     {
          return getSessionInfoBySessionId(id);
     }
     
     
     // SharedSessionNativeListener
     // Variant taking the raw session type code
     private void onIncomingSharedSession(SipUri uri, String sessionId, int type)
     {
          onIncomingSharedSession(uri, sessionId, Constants.SharedSessionType.valueOf(type));
     }

     @Override
     public void onIncomingSharedSession(final SipUri uri, final String sessionId, final Constants.SharedSessionType type)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onIncomingSharedSession" + ": uri=" + uri + ", sessionId=" + sessionId + ", type=" + type);
                    
                    // Stack and model types share the same numeric codes, so the code is used to
                    // convert between the two enums. The SessionInfo keeps the model type, while
                    // listeners below receive the stack type.
                    SharedSessionType modelType = SharedSessionType.valueOf(type.code);
                    
                    SessionInfo sharedSession = new SessionInfo(sessionId, uri.getUri(), modelType);
                    // The session is stored as INCOMING, which getIncomingSession looks for and
                    // acceptSession requires before accepting.
                    sharedSession.state = SessionState.INCOMING;
                    
                    m_sketchService.addSession(sessionId, modelType);
                    
                    sharedSessions.add(sharedSession);
                    
                    for (SharedSessionListener listener : getListeners())
                    {
                         try
                         {
                              listener.onIncomingSharedSession(sessionId, type);
                         }
                         catch (Exception e)
                         {
                              Log.printStackTrace(e);
                         }
                    }
               }
          });
     }

     @Override
     public void onSharedSessionStateChange(final SipUri uri, final Constants.SharedSessionConnectionState state, final Constants.SharedSessionConnectionState lastState)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onSharedSessionStateChange" + ": uri=" + uri +
                                   ", state=" + state + ", lastState=" + lastState);
                    
                    // Sessions are found by remote URI because this callback carries no session
                    // id.
                    SessionInfo sessionInfo = getSessionInfoByRemote(uri);
                    if (sessionInfo != null)
                    {
                         // The stored state and the state passed to every listener come from the
                         // same mapping of the new stack state. lastState is only logged.
                         sessionInfo.state = convertStackConnectionStateChangeToModel(state); 
                         
                         for (SharedSessionListener listener : getListeners())
                         {
                              try
                              {
                                   listener.onSharedSessionStateChange(sessionInfo.sessionId, convertStackConnectionStateChangeToModel(state));
                              }
                              catch (Exception e)
                              {
                                   Log.printStackTrace(e);
                              }
                         }
                         // Cleanup runs after the listeners have been notified, so a listener can
                         // still look the session up by id during the DISCONNECTED notification.
                         // Afterwards the session's directives go to onSessionEnded and its entry
                         // leaves the list.
                         if (state == Constants.SharedSessionConnectionState.DISCONNECTED)
                         {
                              m_sketchService.onSessionEnded(sessionInfo.sessionId);
                              
                              sharedSessions.remove(sessionInfo);
                         }
                    }
               }
          });
     }
     /**
      * Package-private variant with raw codes. Each code is converted with the Constants lookup,
      * so an unknown code becomes null.
      */
     void onSharedSessionStateChange(final SipUri uri, int state, int lastState)
     {
          onSharedSessionStateChange(uri, Constants.SharedSessionConnectionState.valueOf(state), Constants.SharedSessionConnectionState.valueOf(lastState));
     
     }
     
     /**
      * Collapses the seven stack states into model states. The DISCONNECTING states still count as
      * ACTIVE, IDLE and DISCONNECTED count as TERMINATED, and the CONNECTING states count as
      * CONNECTING. Every current constant has a case, so the NEW default only applies if constants
      * are added.
      */
     private SessionState convertStackConnectionStateChangeToModel(Constants.SharedSessionConnectionState state)
     {
          switch (state)
          {
               case CONNECTED:
               case DISCONNECTING_MSRP:
               case DISCONNECTING_SHARED_SESSION:
                    return SessionState.ACTIVE;
               case IDLE:
               case DISCONNECTED:
                    return SessionState.TERMINATED;
               case CONNECTING_MSRP:
               case CONNECTING_SHARED_SESSION:
                    return SessionState.CONNECTING;
               default:
                    return SessionState.NEW;
          }
     }

     @Override
     public void onSharedSessionGeoLocRequired(final SipUri uri)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onSharedSessionGeoLocRequired" + ": uri=" + uri);
                    
                    // Forwarded to listeners only when the remote matches a tracked session,
                    // translated into that session's id.
                    SessionInfo sessionInfo = getSessionInfoByRemote(uri);
                    if (sessionInfo != null)
                    {
                         for (SharedSessionListener listener : getListeners())
                         {
                              try
                              {
                                   listener.onSharedSessionGeoLocRequired(sessionInfo.sessionId);
                              }
                              catch (Exception e)
                              {
                                   Log.printStackTrace(e);
                              }
                         }
                    }
               }
          });
     }

     @Override
     public void onSharedSessionEstablished(SipUri uri, int version)
     {
          // The version is only logged.
          Log.addLog(TAG, ": " + "onSharedSessionEstablished" + ": uri=" + uri + ", version=" + version);
          // Passes CONNECTED as both the new and last state, so tracked sessions become ACTIVE on
          // the handler thread.
          onSharedSessionStateChange(uri, Constants.SharedSessionConnectionState.CONNECTED, Constants.SharedSessionConnectionState.CONNECTED);
     }

     @Override
     public void onSharedSessionEnded(SipUri uri)
     {
          Log.addLog(TAG, ": " + "onSharedSessionEnded" + ": uri=" + uri);
          // DISCONNECTED takes the removal branch of onSharedSessionStateChange, so the session is
          // reported as TERMINATED and then dropped from tracking.
          onSharedSessionStateChange(uri, Constants.SharedSessionConnectionState.DISCONNECTED, Constants.SharedSessionConnectionState.DISCONNECTED);
     }

     @Override
     public void onMarker(final SipUri uri, final double latitude, final double longitude, final String id, final String title, final String snippet)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onMarker" + ": uri=" + uri + ", latitude=" + latitude +
				    ", longitude=" + longitude + ", uuid=" + id + ", title=" + title + ", snippet=" + snippet);

                    // Wraps the received marker as an add-marker directive with one point at its
                    // latitude and longitude, keyed by the received id. It then goes through the
                    // same storage and fan-out path as every other incoming directive.
                    SketchDirectiveAddMarker sketchDirective = new SketchDirectiveAddMarker.Builder()
                                                                                                        .setSketchId(
                                                                                                             new SketchId.Builder()
                                                                                                                  .setUUID(id)
                                                                                                                  .build())
                                                                                                        .setTitle(
                                                                                                             new SketchTitle.Builder()
                                                                                                                  .setTitle(title)
                                                                                                                  .build())
                                                                                                        .setSnippet(
                                                                                                             new SketchSnippet.Builder()
                                                                                                                  .setTitle(snippet)
                                                                                                                  .build())
                                                                                                        .setSketchPoint(new SketchPoints.Builder()
                                                                                                                  .addPoint(latitude, longitude)
                                                                                                                  .build())
                                                                                                        .build();

                    fireOnIncomingDirective(uri, sketchDirective);
               }
          });
     }

     @Override
     public void onRemoveMarker(final SipUri uri, final String id)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onRemoveMarker" + ": uri=" + uri + ", uuid=" + id);

                    // Only the marker id is carried, and it becomes the directive's sketch id.
                    SketchDirectiveRemoveMarker sketchDirective = new SketchDirectiveRemoveMarker.Builder()
                                                                                                                            .setSketchId(
                                                                                                                                 new SketchId.Builder()
                                                                                                                                      .setUUID(id)
                                                                                                                                      .build())
                                                                                                                            .build();

                    fireOnIncomingDirective(uri, sketchDirective);
               }
          });
     }

     @Override
     public void onUser(final SipUri uri, final double latitude, final double longitude)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onUser" + ": uri=" + uri +
                                   ", latitude=" + latitude + ", longitude=" + longitude);
                    
                    SketchDirectiveUser sketchDirective = new SketchDirectiveUser.Builder()
                                                                                                   .setLatitude(latitude)
                                                                                                   .setLongitude(longitude)
                                                                                                   .build();
                    
                    fireOnIncomingDirective(uri, sketchDirective);
               }
          });
     }
     
     @Override
     public void onBounds(final SipUri uri, final double[] coords)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onBounds" + ": uri=" + uri +
                         ", coordinates=" + (coords != null ? coords.length : 0));
                    
                    // A null array produces no directive and no notification.
                    if (coords != null)
                    {
                         SketchDirectiveBounds.Builder builder = new SketchDirectiveBounds.Builder();
                         // Reads coords as latitude/longitude pairs and ignores a trailing
                         // unpaired value. With 5 doubles the loop runs at indices 0 and 2, giving
                         // two points, and coords[4] is skipped.
                         for (int coordsIndex = 0; coordsIndex + 1 < coords.length; coordsIndex+=2)
                         {
                              double latitude = coords[coordsIndex];
                              double longitude = coords[coordsIndex + 1];
                              
                              builder.addPoint(latitude, longitude);
                         }
                         SketchDirectiveBounds sketchDirective = builder.build();
                         
                         fireOnIncomingDirective(uri, sketchDirective);
                    }
               }
          });
     }

     @Override
     public void onDrawing(final SipUri uri, final float width, final int a, final int r, final int g, final int b, final boolean erase, final double[] coords)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onDrawing" + ": uri=" + uri + ", width=" +
                                   width + ", alpha=" + a + ", red=" + r + ", green=" + g + ", blue=" + b +
                                   ", erase=" + erase + ", coordinates=" + (coords != null ? coords.length : 0));
                    
                    // As in onBounds, a null coordinate array sends nothing to the sketch service
                    // or the listeners.
                    if (coords != null)
                    {
                         SketchDirectiveDraw.Builder builder = new SketchDirectiveDraw.Builder()
                                                                                   .setColor(Color.argb(a, r, g, b))
                                                                                   .setWidth(width)
                                                                                   .setErase(erase);
                         
                         SketchPoints.Builder pointsBuilder = new SketchPoints.Builder();
                         // The same pairing as onBounds: consecutive values become
                         // latitude/longitude points, and an odd final value is dropped.
                         for (int coordsIndex = 0; coordsIndex + 1 < coords.length; coordsIndex+=2)
                         {
                              double latitude = coords[coordsIndex];
                              double longitude = coords[coordsIndex + 1];
                              
                              pointsBuilder.addPoint(latitude, longitude);
                         }
                         
                         builder.setSketchPoint(pointsBuilder.build());
                         SketchDirectiveDraw sketchDirective = builder.build();
                         
                         fireOnIncomingDirective(uri, sketchDirective);
                    }
               }
          });
     }
     
     @Override
     public void onBackgroundColor(final SipUri uri, final int a, final int r, final int g, final int b)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onBackgroundColor" + ": uri=" + uri +
				    ", alpha=" + a + ", red=" + r + ", green=" + g + ", blue=" + b);
                    
                    SketchDirectiveBackgroundColor sketchDirective = new SketchDirectiveBackgroundColor.Builder()
                                                                                                                                        .setColor(Color.argb(a, r, g, b))
                                                                                                                                        .build();
                    
                    fireOnIncomingDirective(uri, sketchDirective);
               }
          });
     }
     
     @Override
     public void onImage(final SipUri uri, final String mimeType, final byte[] image)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onImage" + ": uri=" + uri + ", mimeType=" + mimeType +
				    ", image=" + (image != null ? image.length : 0));

                    // The image bytes and MIME type are passed as received, with no check for
                    // null.
                    SketchDirectiveBackgroundImage sketchDirective = new SketchDirectiveBackgroundImage.Builder()
                                                                                                                                        .setMimeType(mimeType)
                                                                                                                                        .setImage(image)
                                                                                                                                        .build();
                    
                    fireOnIncomingDirective(uri, sketchDirective);
               }
          });
          
     }
     
     @Override
     public void onUndo(final SipUri uri)
     {
          m_handler.post(new Runnable()
          {
               @Override
               public void run()
               {
                    Log.addLog(TAG, ": " + "onUndo" + ": uri=" + uri);
                    
                    // An undo carries no data, so the directive is empty and only its type tells
                    // the listeners what happened.
                    SketchDirectiveUndo sketchDirective = new SketchDirectiveUndo.Builder()
                                                                                                   .build();
                    
                    fireOnIncomingDirective(uri, sketchDirective);
               }
          });
     }
     
}
