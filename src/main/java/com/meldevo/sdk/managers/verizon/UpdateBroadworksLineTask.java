/*
 * Prepares a new list of shared line appearances and hands it to LineAppearanceManagerImpl. The
 * constructor runs on the caller's thread. It normalises bridge states, marks remote lines, picks
 * the current local line and sets resumability. doInBackground then builds caller entries through
 * the manager and decides mergeability. onPostExecute passes the list to
 * updateLinesAndNotifyListeners. Lines are changed in place, so the same list object flows through
 * all three steps.
 */
package com.meldevo.sdk.managers.verizon;

import android.os.AsyncTask;

import com.meldevo.beam.models.VerizonLine;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.IBroadworksScaLine;

public class UpdateBroadworksLineTask extends AsyncTask<Void, Void, Void>
{
	private static final String			TAG			= "UpdateBroadworksLineTask";
	private OblafenClient					oblafenClient;
	private final ArrayList<VerizonLine>	newVerizonLines;
	private LineAppearanceManagerImpl		lineAppearanceManagerImpl;

	UpdateBroadworksLineTask(OblafenClient oblafenClient, ArrayList<VerizonLine> newVerizonLines,
			LineAppearanceManagerImpl lineAppearanceManagerImpl)
	{
		super();
		this.oblafenClient = oblafenClient;
		this.newVerizonLines = newVerizonLines;
		this.lineAppearanceManagerImpl = lineAppearanceManagerImpl;

		VerizonLine verizonLineChosen = null;
		boolean verizonLineChosenFinal = false;

		// Every line is normalised before selection, even lines after a final choice has been
		// made.
		for (VerizonLine verizonLine : newVerizonLines)
		{
			verizonLine.setBargedCall(false);
			// Example: a BRIDGE_ACTIVE line becomes ACTIVE with bargedCall set, so it can win the
			// choice below but is later kept out of merging. A BRIDGE_HELD line simply becomes
			// HELD.
			if (verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_BRIDGE_ACTIVE)
			{
				verizonLine.setBroadworksState(IBroadworksScaLine.APPEARANCE_ACTIVE);
				verizonLine.setBargedCall(true);

			}
			else if (verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_BRIDGE_HELD)
			{
				verizonLine.setBroadworksState(IBroadworksScaLine.APPEARANCE_HELD);

			}
			// A line with no call id is treated as remote. Remote lines are never resumable and
			// never mergeable.
			if (verizonLine.hasCallId())
			{
				verizonLine.setRemoteLine(false);
			}
			else
			{
				verizonLine.setRemoteLine(true);
			}
			Log.add(TAG, ": <INIT>: verizonLine.hasCallId=", verizonLine.hasCallId(), " verizonLine.uri=",
					verizonLine.getUri(), " verizonLine.broadworksSca=", verizonLine.getBroadworksState());

			// The first line with a call id becomes the default choice, whatever its state.
			if (verizonLineChosen == null && verizonLine.hasCallId())
			{
				Log.add(TAG, ": <INIT>: set by default (first line with callid), verizonLineChosen.uri=",
						verizonLine.getUri(), " verizonLineChosen.broadworksSca=", verizonLine.getBroadworksState());
				verizonLineChosen = verizonLine;

			}
			else if (verizonLine.hasCallId() && !verizonLineChosenFinal)
			{
				// An active (5) or dialing line wins at once and ends the choice. Lines after it
				// are still normalised but can no longer replace it.
				if (verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_ACTIVE
						|| verizonLine.isDialing())
				{
					Log.add(TAG, ": <INIT>: found with SCA (active or progressing), verizonLineChosen.uri=",
							verizonLine.getUri());
					verizonLineChosen = verizonLine;
					verizonLineChosenFinal = true;
				}
				else if (verizonLine.isRinging())
				{
					Log.add(TAG, ": <INIT>: found with SCA (alerting) IGNORE, verizonLineChosen.uri=",
							verizonLineChosen != null ? verizonLineChosen.getUri() : "null");
				}

				else if (verizonLineChosen != null
						&& verizonLineChosen.isRinging())
				{
					Log.add(TAG, ": <INIT>: verizonLineChosen was alerting, verizonLine.uri=",
							verizonLine.getUri(), " have broadworksSca=", verizonLine.getBroadworksState());
					verizonLineChosen = verizonLine;
				}

				else if (verizonLineChosen != null
						&& verizonLineChosen.getBroadworksState() == IBroadworksScaLine.APPEARANCE_HELD
						&& verizonLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_HELD)
				{
					Log.add(TAG, ": <INIT>: both verizonLineChosen and verizonLine are held, decision with foregroundcall");
					MMtelSession foregroundCall = OblafenController.getInstance().getTelephonyService()
							.getForegroundCall();
					if (foregroundCall != null)
					{
						Log.addLog(TAG + ": <INIT>: foregroundCall uri=" + foregroundCall.getRemoteURI());
						{
							if (verizonLine.getCallId().equals(foregroundCall.getSessionId()))
							{
								Log.addLog(TAG + ": <INIT>: foregroundCall sessionId is same as verizonLine sessionId");
								verizonLineChosen = verizonLine;
							}

						}
					}
					else
					{
						// all the lines are in hold, may choose any
						verizonLineChosen = verizonLine;
					}
				}

			}

			Log.add(TAG, ": <INIT>: verizonLine.broadworksSca=", verizonLine.getBroadworksState());
			if (verizonLineChosen != null)
			{
				Log.add(TAG, ": <INIT>: verizonLineChosen.uri=", verizonLineChosen.getBroadworksState());
			}
		}

		if (verizonLineChosen != null)
		{
			for (VerizonLine verizonLine : this.newVerizonLines)
			{
				if (verizonLine == verizonLineChosen)
				{
				verizonLine.setCurrentLocalLine(true);
				// always resumable on the current
				verizonLine.setResumable(true);
					Log.add(TAG, ": <INIT>: currentLocalLine is with uri=", verizonLine.getUri());
					continue;
				}
				else
				{
					verizonLine.setCurrentLocalLine(false);
				}

				// A non-chosen line is resumable only if none of these conditions hold. Example:
				// with a held chosen line, a local held line is resumable, but a remote line or
				// any line that is ringing is not.
				boolean isResumable = false;
				if (verizonLine.isRemoteLine()
						|| verizonLineChosen.isDialing() || verizonLineChosen.isRinging()
						|| verizonLine.isDialing() || verizonLine.isRinging()
						|| verizonLineChosen.isConsultantCall()
						// consultant line case
						|| verizonLine.isRecipientCall()
						// recipient line case
						|| verizonLineChosen.isCallParkCall()
						|| verizonLineChosen.isGroupCallParkCall())
				{
					isResumable = false;
				}
				else
				{
					isResumable = true;
				}
				Log.add(TAG, ": <INIT>: lineIndex=", verizonLine.getVerizonLineIndex(), " isResumable=", isResumable);
				verizonLine.setResumable(isResumable);
			}
		}
		else
		{
			// No line has a call id, so no line is current. Resumable flags are left as they were.
			Log.add(TAG, ": <INIT>: currentLocalLine is null");
			for (VerizonLine verizonLine : this.newVerizonLines)
			{
				verizonLine.setCurrentLocalLine(false);
			}
		}

	};

	@Override
	protected Void doInBackground(Void... params)
	{
		boolean hasAtLeastOneVideoCallLine = false;
		boolean hasAtLeastOneLineLocallyNotMergeable = false;

		for (VerizonLine verizonLine : newVerizonLines)
		{
			// update verizonLineCallerEntry from database & create a new one if not found
			if (verizonLine.getUri() != null)
			{
				// Conference lines and ordinary lines use different caller-entry builders, and the
				// ordinary builder also receives the network display name.
				if (verizonLine.isConferenceCall())
				{
					lineAppearanceManagerImpl.createVerizonConfRemoteCallerEntry(verizonLine,
							verizonLine.getUri());
				}
				else
				{
					lineAppearanceManagerImpl.createVerizonRemoteCallerEntry(verizonLine,
							new Uri(verizonLine.getUri()),
							verizonLine.getNetworkDisplayName());
				}
				Log.add(TAG, ": doInBackground: verizonLine uri=", verizonLine.getUri());
				// A line without a caller entry is never marked as an unknown caller.
				verizonLine.setUnknownCaller(
						verizonLine.getVerizonLineCallerEntry() == null
								? false
										: NumberUtils.isUnknownNumber(
												verizonLine.getVerizonLineCallerEntry().getDisplayNameToShow()));
				// mergeable case is that one phone number is different than local address to the current verizonLine

				boolean isMergeable = false;
				final String oblafenClientUri = oblafenClient.getLocalUserUri();
				// A caller number starting with "*", or contained in the local user URI, blocks
				// merging. A null normalized number does not block it. Example: if the local URI
				// contains the caller's number, the line is not mergeable.
				if (!verizonLine.is1xCall()
						// no 1x calls
						&& verizonLine.hasCallId()
						// line must have a callid
						&& !verizonLine.isUnknownCaller() && !verizonLine.isRemoteLine()
						// line is not a remote line
						&& verizonLine.getVerizonLineCallerEntry() != null
						&& (verizonLine.getVerizonLineCallerEntry().normalizedNumber == null
								|| (!verizonLine.getVerizonLineCallerEntry().normalizedNumber.startsWith("*")
										&& oblafenClientUri != null
										&& !oblafenClientUri.contains(verizonLine.getVerizonLineCallerEntry().normalizedNumber)))
						&& !verizonLine.isVideoCall()
						&& !verizonLine.isBargedCall()
						&& !verizonLine.isEmergencyCall()
						&& !verizonLine.isVoicemailCall()
						&& !verizonLine.isVoicemailCall() && !verizonLine.isCallParkCall()
						&& !verizonLine.isGroupCallParkCall() && !verizonLine.isRecipientCall()
						&& !verizonLine.isConsultantCall() && !verizonLine.isPullableLine())
				{
					isMergeable = true;
				}
				else
				{
					isMergeable = false;
				}
				// Both flags latch: once true they stay true for the rest of the loop.
				if (!hasAtLeastOneVideoCallLine)
				{
					hasAtLeastOneVideoCallLine = verizonLine.isVideoCall();
				}
				if (!hasAtLeastOneLineLocallyNotMergeable)
				{
					// Only lines with a call id can count as locally not mergeable, so remote
					// lines never trigger the reset below.
					hasAtLeastOneLineLocallyNotMergeable = !isMergeable && verizonLine.hasCallId();
				}
				Log.add(TAG, ": doInBackground: isMergeable=", isMergeable);
				verizonLine.setMergeable(isMergeable);
			}
			else
			{
				Log.add(TAG, ": doInBackground: verizonLine no URI...");
			}
		}
		Log.add(TAG, ": doInBackground: hasAtLeastOneVideoCallLine=", hasAtLeastOneVideoCallLine,
				" hasAtLeastOneLineLocallyNotMergeable=", hasAtLeastOneLineLocallyNotMergeable);
		// One video line, or one local line that cannot be merged, turns merging off for every
		// line, including lines skipped for having no URI. Example: three local lines where one is
		// a voicemail call leaves none mergeable.
		if (hasAtLeastOneVideoCallLine
				// don't allow merge on video call
				|| hasAtLeastOneLineLocallyNotMergeable)
		{
			for (VerizonLine verizonLine : newVerizonLines)
			{
				verizonLine.setMergeable(false);
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// This runs after doInBackground, so the manager always receives lines with caller entries
		// and merge flags already set.
		Log.add(TAG, ": onPostExecute");
		// set the new list of lines
		lineAppearanceManagerImpl.updateLinesAndNotifyListeners(newVerizonLines);

	}
}
