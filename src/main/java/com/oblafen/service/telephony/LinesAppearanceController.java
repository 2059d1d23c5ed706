/*
 * A contract over the state of the call lines: listeners can be added or removed and a refresh
 * forced. Single lines can be looked up by network index, by own index or by session id, as can
 * the current local and incoming lines. It also covers the full line list, the count of lines in
 * use, and the remote caller entry, which is set from a contact entry with a Context.
 */
package com.oblafen.service.telephony;

import android.content.Context;

import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.models.VerizonLine;

import java.util.ArrayList;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.lines.LinesAppearanceListener;

public interface LinesAppearanceController {
    void addListener(LinesAppearanceListener linesAppearanceListener);

    void forceLinesRefresh();

    VerizonLine getCurrentLocalLine();

    String getCurrentLocalLineSessionId();

    DisplayRemoteCallerEntry getDisplayRemoteCallerEntry();

    VerizonLine getIncomingCallLine();

    VerizonLine getLineFroNetworkLineIndex(int networkLineIndex);

    VerizonLine getLineFromVerizonLineIndex(int verizonLineIndex);

    ArrayList<VerizonLine> getLinesAppearance();

    int getNumberOfLineUsed();

    VerizonLine getVerizonLineWithSessionId(String sessionId);

    boolean hasLineWithCallId();

    void removeListener(LinesAppearanceListener linesAppearanceListener);

    void setDisplayRemoteCallerEntry(Context context, ContactPhoneEntry contactPhoneEntry);
}
