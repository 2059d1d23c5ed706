/*
 * Keeps the shared call appearance, which is the set of numbered lines with their call states. The
 * appearance is stored in the SIP manager's shared call appearance controller, and each change is
 * pushed to the dialer call log manager and to registered listeners. While the network
 * subscription is active, each onScaChanged replaces the appearance and fills in details from
 * local sessions. Otherwise, every local session or telephony change rebuilds the lines from the
 * telephony service's sessions. init must run first, because it wires the controller, stores an
 * empty appearance and registers for session, telephony and client state events.
 */
package com.meldevo.android.verizon.ims.api.mmtel;

import android.text.TextUtils;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.controllers.SipManagerController;
import com.meldevo.android.verizon.ims.api.controllers.SipSubscription;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oblafen.ClientState;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

public class BroadworksScaEnhanced implements BroadworksSca,
		BroadworksScaListener,
		CallSessionListener,
		TelephonyStateListener,
		ClientStateListener {
	private static String TAG = BroadworksScaEnhanced.class.getSimpleName();

	/**
	 * Number of appearance lines. Line indexes run from 1 to this value.
	 */
	private static final int MAX_NUMBER_OF_LINES = 3;

	/**
	 * Time in milliseconds of the last subscription loss. onScaChanged drops network updates for
	 * 2000 ms after it.
	 */
	private long ignoreSCAChangedAfterDowngrade = 0;

	private final Vector<BroadworksScaListener> listeners = new Vector<BroadworksScaListener>(3);
	private OblafenClientEnhanced oblafenClient;
	private TelephonyServiceEnhanced telephonyService;
	/**
	 * True while appearance data comes from the network. When false, session and telephony changes
	 * rebuild the lines locally. It is set true by an active subscription or an accepted
	 * onScaChanged, and false by any other subscription state or by any client state change.
	 */
	private boolean isScaNotifyEnabled;

	/**
	 * Maps the session state to an appearance state: idle when ended, alerting when ringing in,
	 * progressing when dialing out, active, and held when active and on hold.
	 */
	private int getLineAppearanceState(final MMtelSession session) {
		int state;

		switch (session.getState()) {
			case STATE_ACTIVE:
			case STATE_ACTIVE_VIDEO_OFFER_RECEIVED:
			case STATE_ACTIVE_VIDEO_OFFER_SENT:
				state = IBroadworksScaLine.APPEARANCE_ACTIVE;
				break;

			case STATE_DIALING:
				state = IBroadworksScaLine.APPEARANCE_PROGRESSING;
				break;

			case STATE_RINGING:
				state = IBroadworksScaLine.APPEARANCE_ALERTING;
				break;

			// Early media and initializing have no direction of their own, so the direction of the
			// call decides between alerting and progressing.
			case STATE_EARLY_MEDIA:
			case STATE_INITIALIZING:
				if (session.isIncoming()) {
					state = IBroadworksScaLine.APPEARANCE_ALERTING;
				} else {
					state = IBroadworksScaLine.APPEARANCE_PROGRESSING;
				}
				break;

			case STATE_TERMINATED:
			case STATE_NONE:
				state = IBroadworksScaLine.APPEARANCE_IDLE;
				break;

			default:
				Log.add(TAG, ": getLineAppearanceState: unknown state: sessionState=", session.getState()
				);
				state = IBroadworksScaLine.APPEARANCE_IDLE;
				break;
		}

		// an active call that is on hold is reported as held
		if (state == IBroadworksScaLine.APPEARANCE_ACTIVE && telephonyService.isCallOnHold(session.getSessionId())) {
			state = IBroadworksScaLine.APPEARANCE_HELD;
		}
		Log.add(TAG, ": getLineAppearanceState: state=", state);
		return state;
	}

	/**
	 * Returns the first line whose lineIndex matches, reading the current appearance on each call.
	 * It returns null when there is no appearance, the appearance has no lines, or nothing
	 * matches.
	 */
	private IBroadworksScaLine getLineForIndex(int lineIndex) {
		IBroadworksScaLine line = null;
		ISharedCallAppearance sca = getCurrentAppearance();

		if (sca != null) {
			IBroadworksScaLine[] lines = sca.lines;
			if (lines != null) {
				for (IBroadworksScaLine lineInSCA : lines) {
					if (lineInSCA.lineIndex == lineIndex) {
						line = lineInSCA;
						break;
					}
				}
			}
		}
		return line;
	}

	/**
	 * Matches the given sessionId against each line's sessionId. The argument must be non-null
	 * because equals is called on it, while a line with a null sessionId simply never matches.
	 */
	private IBroadworksScaLine getLineWithSessionId(ISharedCallAppearance currentSca, final String sessionId) {
		IBroadworksScaLine lineDetails = null;

		Log.add(TAG, ": getLineWithSessionId: currentSca=", currentSca,
				" sessionId=", sessionId
		);

		if (currentSca != null) {
			Log.add(TAG, ": getLineWithSessionId: currentSca.lines=", currentSca.lines
			);

			if (currentSca.lines != null) {
				for (final IBroadworksScaLine lineDetailsSCA : currentSca.lines) {
					Log.add(TAG, ": getLineWithSessionId: line=", currentSca.lines
					);

					if (sessionId.equals(lineDetailsSCA.sessionId)) {
						Log.add(TAG, ": getLineWithSessionId: match found with line=", lineDetailsSCA
						);
						lineDetails = lineDetailsSCA;
						break;
					}
				}
			}
		}
		return lineDetails;
	}

	/**
	 * Rebuilds the lines from local sessions. Each session is looked up by the controller's line
	 * index, falling back to the line that already carries its session id. A call still being set
	 * up with no line takes the first free line, and a live call without a line gets a new line
	 * appended. An ended call's line is removed, and any other matched line has its state
	 * refreshed.
	 */
	private void updateCurrentScaFromLocalSession() {
		Log.addLog(TAG,
				": updateCurrentScaFromLocalSession");

		ISharedCallAppearance currentSca = getCurrentAppearance();

		// After a disconnect the stored appearance is null, so an empty one is created and stored
		// before it is locked.
		if (currentSca == null) {
			Log.addLog(TAG,
					": updateCurrentScaFromLocalSession: currentSca init");
			currentSca = new ISharedCallAppearance();
			currentSca.lines = new IBroadworksScaLine[0];

			setCurrentAppearance(currentSca);
		}

		// Locks the appearance object itself, which is the same lock updateLocalCallInSCA and
		// onScaChanged take on the current appearance.
		synchronized (currentSca) {
			String[] sessionIds = telephonyService.getAllIds();

			Log.addLog(TAG,
					": updateCurrentScaFromLocalSession: sessionIds.length=", sessionIds.length);

			for (String sessionId : sessionIds) {
				MMtelSession session = telephonyService.getSessionWithId(sessionId);
				if (session == null) {
					Log.addLog(TAG,
							": updateCurrentScaFromLocalSession: session not found for sessionId=", sessionId);
					// A missing session ends the loop, so session ids after it are not processed
					// in this pass.
					break;
				}

				CallState callState = session.getState();
				Log.add(TAG, ": updateCurrentScaFromLocalSession: sessionId=", sessionId, ", callState=", callState);

				int lineIndex = getScaLineIndex(sessionId);

				IBroadworksScaLine line = getLineForIndex(lineIndex);


				Log.add(TAG, ": updateCurrentScaFromLocalSession: callId=", sessionId,
						", lineIndex=", lineIndex,
						", line=", line);
				if (line == null) {
					line = getLineWithSessionId(currentSca, sessionId);
					if (line != null) {
						lineIndex = line.lineIndex;
					}
				} else {
					// The line found by index is tagged with this session id, so later lookups by
					// session id also find it.
					line.sessionId = sessionId;
				}

				if (lineIndex < 1 && (callState == CallState.STATE_INITIALIZING || callState == CallState.STATE_DIALING || callState == CallState.STATE_RINGING)) {
					if (currentSca != null && currentSca.lines != null) {
						// get first available line. does not check for individual state on line
						lineIndex = getFirstAvailableLine();
						Log.add(TAG, ": updateCurrentScaFromLocalSession: firstAvailableLine=", lineIndex);
					}
				}

				if (lineIndex < 1) {
					Log.add(TAG, ": updateCurrentScaFromLocalSession: unknown line, ignore");
					// Only this session is skipped; the remaining sessions are still processed.
					continue;
				}
				// A new line is made only for a live call. An ended session that has no line needs
				// no change.
				if (line == null) {
					if (callState != CallState.STATE_TERMINATED && callState != CallState.STATE_NONE) {
						line = new IBroadworksScaLine();
						line.uri = session.getRemoteURI();
						line.networkDisplayName = session.getRemoteDisplayName();
						line.sessionId = sessionId;
						line.oblafenClientId = oblafenClient.getOblafenClientId();
						line.lineIndex = lineIndex;
						line.appearanceState = getLineAppearanceState(session);

						// The array grows by copying. For example, two lines become a new array of
						// three, with the new line last.
						int length = currentSca.lines.length;
						IBroadworksScaLine[] lines = new IBroadworksScaLine[length + 1];
						System.arraycopy(currentSca.lines, 0, lines, 0, length);
						lines[length] = line;

						currentSca.lines = lines;
					}
				} else {
					if (callState == CallState.STATE_TERMINATED || callState == CallState.STATE_NONE) {
						if (currentSca.lines.length > 0) {
							// Removal compares references, so only the exact line object matched
							// above is dropped. For example, three lines leave two.
							final ArrayList<IBroadworksScaLine> result = new ArrayList<IBroadworksScaLine>(currentSca.lines.length - 1);
							for (final IBroadworksScaLine item : currentSca.lines) {
								if (item != line) {
									result.add(item);
								}
							}
							currentSca.lines = result.toArray(new IBroadworksScaLine[result.size()]);
						}
					} else {
						line.appearanceState = getLineAppearanceState(session);
					}
				}
			}

			for (int counter = 0; counter < currentSca.lines.length; counter++) {
				Log.addLog(TAG,
						": updateCurrentScaFromLocalSession: line #", counter,
						" uri=", currentSca.lines[counter].uri,
						" state=", currentSca.lines[counter].appearanceState,
						" lineIndex=", currentSca.lines[counter].lineIndex);
			}
		}
	}

	/**
	 * Used in network mode. It tags each line with the local session that the telephony service
	 * holds for that line index, so onScaChanged can later match lines to sessions. A line with no
	 * local session keeps its old sessionId.
	 */
	private void updateLocalCallInSCA() {
		Log.addLog(TAG,
				": updateLocalCallInSCA");

		ISharedCallAppearance currentSca = getCurrentAppearance();
		// getCurrentAppearance may be null here, after a disconnect; there is nothing to tag then.
		if (currentSca == null) {
			return;
		}
		synchronized (currentSca) {
			for (int i = 0; i < currentSca.lines.length; i++) {
				// Each line is handled in its own try, so a failing cast or lookup skips only that
				// line.
				try {
					IBroadworksScaLine line = currentSca.lines[i];

					MMtelSessionEnhanced session = (MMtelSessionEnhanced) telephonyService.getSessionWithLineIndex(line.lineIndex);

					if (session != null) {
						line.sessionId = session.getSessionId();
						Log.addLog(TAG,
								": updateLocalCallInSCA: line #", i,
								" sessionId=", line.sessionId);
					} else {
						Log.addLog(TAG,
								": updateLocalCallInSCA: line #", i,
								" sessionId=null");
					}
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}
	}

	public void addListener(BroadworksScaListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Places a call whose Call-Info header names the requested appearance line. The remote URI is
	 * taken from that line, and stays null when no line has the index. Returns null if anything
	 * throws.
	 */
	public MMtelSession bargeOrRetrieveCall(String localUri, int lineIndex) {
		MMtelSession session = null;
		try {
			Log.add(TAG, ": bargeOrRetrieveCall: localUri=", localUri,
					" lineIndex=", lineIndex
			);

			final Uri uri = new Uri(oblafenClient.getLocalUserUri());
			String remoteUser = "sip:" + uri.getDomain();
			String callInfo = "<" + remoteUser + ">;appearance-index=" + lineIndex;
			HashMap<String, String> headers = new HashMap<String, String>(1);
			headers.put("Call-Info", callInfo);
			headers.put("P-com.EnableTranscoding", "true");

			IBroadworksScaLine lineDetails = getLineForIndex(lineIndex);
			String remoteUri = null;
			if (lineDetails != null) {
				remoteUri = lineDetails.uri;

				// An active line is joined rather than retrieved, so the barge-in header is added
				// only then.
				if (lineDetails.appearanceState == IBroadworksScaLine.APPEARANCE_ACTIVE) {
					Log.add(TAG, ": bargeOrRetrieveCall: barge in scenario: Adding header");
					headers.put("P-com.MidCall", "SCABarge-In");
				}
			}

			session = telephonyService.makeCallWithHeaders(uri.getValue(), remoteUri, headers);
				Log.add(TAG, ": bargeOrRetrieveCall: localUri=", localUri,
						" lineIndex=", lineIndex,
						", callInfo=", callInfo,
						", remoteUri=", remoteUri
				);

		} catch (final Exception e) {
			Log.printStackTrace(e);
		}
		return session;
	}

	/**
	 * Dispatches from a snapshot array, so listeners may register or unregister during the loop. A
	 * listener that throws is logged and the others still run.
	 */
	public void fireOnSharedCallAppearanceChanged(ISharedCallAppearance sca) {
		Log.addLog(TAG,
				": fireOnSharedCallAppearanceChanged");

		BroadworksScaListener arrayEntries[] = new BroadworksScaListener[listeners.size()];

		listeners.toArray(arrayEntries);
		for (BroadworksScaListener listener : arrayEntries) {
			try {
				listener.onScaChanged(sca);
			} catch (final Throwable t) {
				Log.printStackTrace(t);
			}
		}
	}

	public ISharedCallAppearance getCurrentAppearance() {
		return sipManagerController.getSharedCallAppearanceController().getCurrentAppearance();
	}

	public int getFirstAvailableLine() {
		int lineIndex = 1;

		for (lineIndex = 1; lineIndex < MAX_NUMBER_OF_LINES + 1; lineIndex++) {
			if (getLineForIndex(lineIndex) == null) {
				break;
			}
		}
		// all lines are taken: fall back to the first line
		if (lineIndex > MAX_NUMBER_OF_LINES) {
			lineIndex = 1;
		}
		Log.addLog(TAG,
				": getFirstAvailableLine: ", lineIndex);
		return lineIndex;
	}

	/**
	 * Asks the shared call appearance controller for the line index of a session. Callers treat a
	 * value below 1 as meaning no line.
	 */
	public int getScaLineIndex(String sessionId) {
		int lineIndex = sipManagerController.getSharedCallAppearanceController().getScaLineIndex(sessionId);

		Log.add(TAG, ": getScaLineIndex: callId=", sessionId,
				", lineIndex=", lineIndex
		);

		return lineIndex;
	}

	public void init(OblafenClientEnhanced client, TelephonyServiceEnhanced telephonyService) {
		Log.addLog(TAG,
				": init: " +
						"oblafenClientEnhanced=", client);

		sipManagerController = client.getSipManagerController();
		this.oblafenClient = client;
		this.telephonyService = telephonyService;

		if (getCurrentAppearance() == null) {
			Log.addLog(TAG,
					": currentSca init");
			ISharedCallAppearance currentSca = new ISharedCallAppearance();
			currentSca.lines = new IBroadworksScaLine[0];
			setCurrentAppearance(currentSca);
		}
		sipManagerController.getSharedCallAppearanceController().addListener(this);

		telephonyService.addCallSessionListener(this);
		telephonyService.addTelephonyStateListener(this);
		oblafenClient.addClientStateListener(this);
	}

	public boolean isScaNotifyEnabled() {
		Log.add(TAG, ": isScaNotifyEnabled: ", isScaNotifyEnabled);
		return isScaNotifyEnabled;
	}

	private SipManagerController sipManagerController;

	/**
	 * Only an active subscription enables network mode. Any other state switches to local
	 * rebuilding and starts the 2000 ms window in which onScaChanged ignores updates.
	 */
	public void onCallInfoSubscribeStateChanged(int subscriptionState) {
		if (subscriptionState == SipSubscription.STATE_ACTIVE) {
			isScaNotifyEnabled = true;
		} else {
			isScaNotifyEnabled = false;
			ignoreSCAChangedAfterDowngrade = System.currentTimeMillis();
		}

		Log.addLog(TAG,
				": onCallInfoSubscribeStateChanged: " +
						"subscriptionState=", subscriptionState,
				", isScaNotifyEnabled=", isScaNotifyEnabled);
	}

	/**
	 * Any client state change turns network mode off until the next active subscription or
	 * accepted network update. Losing the connection also clears the stored appearance, which the
	 * local rebuild later recreates empty.
	 */
	public void onClientStateChanged(String clientId, ClientState state) {
		Log.addLog(TAG + ": onClientStateChanged: clientState=", state);

		isScaNotifyEnabled = false;
		Log.addLog(TAG + ": onClientStateChanged: " +
				"set isScaNotifyEnabled=false");


		if (!state.isConnected()) {
			Log.addLog(TAG + ": onClientStateChanged: " +
					"not connected");
			setCurrentAppearance(null);
		}
	}

	public void onDialingCommandWaiting(String sessionId, String dialingCommand) {

	}

	public void onLocalCallCountChanged(int newCount) {
		Log.addLog(TAG,
				": onLocalCallCountChanged: " +
						"newCount=", newCount);
	}

	public void onScaChanged(ISharedCallAppearance sca) {
		Log.addLog(TAG,
				": onScaChanged");
		// For example, if the subscription dropped at 10000 ms, updates arriving before 12000 ms
		// are dropped and do not re-enable network mode.
		if (System.currentTimeMillis() < (ignoreSCAChangedAfterDowngrade + 2000)) {
			Log.addLog(TAG,
					": onScaChanged: " +
							"ignore onScaChanged because of downgrade");
			return;
		}

		// An accepted network update switches to network mode even when the subscription state has
		// not changed.
		isScaNotifyEnabled = true;

		setCurrentAppearance(sca);

		synchronized (sca) {
			for (int i = 0; i < sca.lines.length; i++) {
				try {
					IBroadworksScaLine line = sca.lines[i];

					// A network line that carries a local session id takes its remote URI and
					// display name from that session, when the session has non-empty values.
					if (line.sessionId != null) {
						MMtelSession session = telephonyService.getSessionWithId(line.sessionId);

						if (session != null) {
							Log.addLog(TAG,
									": onScaChanged: " +
											"line #", i,
									" session.sessionId=", session.getSessionId());

							if (!TextUtils.isEmpty(session.getRemoteURI())) {
								Log.addLog(TAG,
										": onScaChanged: " +
												"line #", i,
										" replacing scaUri=", line.uri,
										" by sessionUri=", session.getRemoteURI());
								line.uri = session.getRemoteURI();
							}

							// The display name is replaced only when it is not already part of the
							// URI just set.
							if (!TextUtils.isEmpty(session.getRemoteDisplayName()) && !line.uri.contains(session.getRemoteDisplayName())) {
								Log.addLog(TAG,
										": onScaChanged: " +
												"line #", i,
										" replacing scaDisplayName=", line.networkDisplayName,
										" by sessionDisplayName=", session.getRemoteDisplayName());
								line.networkDisplayName = session.getRemoteDisplayName();
							}
						}
					}

					line.oblafenClientId = oblafenClient.getOblafenClientId();

					Log.addLog(TAG,
							": onScaChanged: " +
									"line #", i,
							" uri=", sca.lines[i].uri,
							" state=", sca.lines[i].appearanceState,
							" sessionId=", line.sessionId);
				} catch (Exception e) {
					Log.printStackTrace(e);
				}
			}
		}
		oblafenClient.getEnhancedDialerCallLogManager().onScaChanged(sca);

		fireOnSharedCallAppearanceChanged(sca);
	}

	public void onSessionStateChanged(String callid, CallProperties oldProperties, CallProperties newProperties) {
		Log.addLog(TAG,
				": onSessionStateChanged: " +
						"isScaNotifyEnabled=", isScaNotifyEnabled);
		// Session changes matter only in local mode. In network mode the appearance waits for the
		// next onScaChanged.
		if (!isScaNotifyEnabled) {
			updateCurrentScaFromLocalSession();
			oblafenClient.getEnhancedDialerCallLogManager().onScaChanged(getCurrentAppearance());
			fireOnSharedCallAppearanceChanged(getCurrentAppearance());
		}
	}

	public void onTelephonyStateChanged(TelephonyState newState) {
		Log.addLog(TAG,
				": onTelephonyStateChanged: " +
						"newState=", newState,
				", isScaNotifyEnabled=", isScaNotifyEnabled);

		if (!isScaNotifyEnabled) {
			updateCurrentScaFromLocalSession();
			oblafenClient.getEnhancedDialerCallLogManager().onScaChanged(getCurrentAppearance());
		} else {
			// In network mode only a return to idle is handled: lines are re-tagged with their
			// local sessions and listeners are notified. Any other state returns without
			// notifying.
			if (newState != TelephonyState.STATE_IDLE) {
				return;
			}
			updateLocalCallInSCA();
		}
		fireOnSharedCallAppearanceChanged(getCurrentAppearance());
	}

	public void removeListener(BroadworksScaListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Passing null, as happens on disconnect, clears the stored appearance.
	 */
	public void setCurrentAppearance(ISharedCallAppearance currentSca) {
		Log.addLog(TAG + ": setCurrentAppearance: " +
				"currentSca=", currentSca
		);
		sipManagerController.getSharedCallAppearanceController().setCurrentAppearance(currentSca);
	}
}
