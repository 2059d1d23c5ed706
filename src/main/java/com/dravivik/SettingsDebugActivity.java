/*
 * A debug settings screen built from a headers resource whose entries open the two nested
 * fragments. isValidFragment accepts only the fragment names listed in those headers. The ANR
 * fragment starts bug report generation. The log fragment toggles logging and packet capture: it
 * stores each choice through PreferencesController and applies it right away when a manager
 * exists, or leaves it for the next startup otherwise. That fragment can also open the debug info
 * submit screen or delete log files when both captures are off.
 */
package com.dravivik;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.meldevo.nexosapi.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.LogTraceController;

import java.util.ArrayList;
import java.util.List;

import oblafen.settings.PreferencesController;

public class SettingsDebugActivity extends PreferenceActivity {

    String logTag = "SettingsDebugActivity";

    /**
     * Rebuilds the header list on each call and accepts a name only when some header's fragment
     * equals it; headers with no fragment never match, and an empty list returns false.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        Log.add(logTag, ": isValidFragment: fragmentName=", fragmentName);
        List<Header> headers = new ArrayList<>();
        onBuildHeaders(headers);
        for (Header header : headers) {
            if (header.fragment != null && header.fragment.equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.aa_preferences_debug_headers, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onStart() {
        Log.add(logTag, ": onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.add(logTag, ": onStop");
        super.onStop();
    }

    public static class SettingsDebugAnrFragment extends PreferenceFragment
            implements Preference.OnPreferenceClickListener {
        String logTag = "SettingsDebugAnrFragment";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.add(logTag, ": onCreate");
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.aa_preferences_debug_anr);
            // Registering the listener by key routes clicks on this entry to onPreferenceClick
            // below.
            findPreference("SETTING_GENERATE_BUG_REPORT").setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals("SETTING_GENERATE_BUG_REPORT")) {
                LogTraceController.getInstance().generateBugReport(getActivity());
                Toast.makeText(getActivity(),
                        "This might take 2-3 min to generate. Please wait for notification",
                        Toast.LENGTH_LONG).show();
            }

            // Returns false, so the click is not reported as handled.
            return false;
        }

    }

    public static class SettingsDebugLogFragment extends PreferenceFragment
            implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

        String logTag = "SettingsDebugLogFragment";

        private CheckBoxPreference loggingPreference;
        private CheckBoxPreference pcapPreference;

        /**
         * Both stored values default to false; they are reread on each onResume so the checkboxes
         * match values that were changed elsewhere.
         */
        private void refreshPreferences() {
            Log.add(logTag, ": refreshPref");
            boolean isLogging = PreferencesController.getBooleanPreference(getActivity(),
                    "USER_PREF_TOGGLE_LOGGING_KEY",
                    false);
            boolean isTracing = PreferencesController.getBooleanPreference(getActivity(),
                    "USER_PREF_TOGGLE_PCAP_KEY",
                    false);
            Log.add(logTag, ": initPref: isLogging=", isLogging, " isTracing=", isTracing);
            loggingPreference.setChecked(isLogging);
            pcapPreference.setChecked(isTracing);
        }

        @SuppressLint("MissingPermission")
        private void sendDebugInfo() {
            Log.add(logTag, ": sendDebugInfo");
            SubmitLogCatActivity.launch(getActivity());
        }

        /**
         * The new value is stored first, so it persists even when no manager exists; the old value
         * is read only to be logged.
         */
        private void toggleLogging(boolean newDoLog) {
            Log.add(logTag, ": toggleLogging: isChecked=", newDoLog);

            boolean oldDoLog = PreferencesController.getBooleanPreference(
                    getActivity(), "USER_PREF_TOGGLE_LOGGING_KEY", false);
            Log.add(logTag, ": toggleLogging: was doing logs=", oldDoLog);
            Log.add(logTag, ": toggleLogging: will be doing logs=", newDoLog);

            PreferencesController.setPreference(getActivity(),
                    "USER_PREF_TOGGLE_LOGGING_KEY", newDoLog);

            // With no manager, only the stored preference changes, and the log says it applies on
            // the next startup.
            if (OblafenController.getInstance().getOblafenManager() == null) {
                Log.add(logTag, ": toggleLogging: will be applied on next startup");
                return;
            }

            if (newDoLog)
                OblafenController.getInstance().getOblafenManager().startCapture(true);
            else
                OblafenController.getInstance().getOblafenManager().stopCapture();
        }

        /**
         * Follows the same store-then-apply steps as toggleLogging, using the PCAP key and the
         * trace start and stop calls.
         */
        private void togglePcap(boolean isChecked) {
            Log.add(logTag, ": togglePCap: isChecked=", isChecked);
            boolean doTrace = PreferencesController.getBooleanPreference(
                    getActivity(), "USER_PREF_TOGGLE_PCAP_KEY", false);
            Log.add(logTag, ": togglePCap: was doing trace=", doTrace);
            Log.add(logTag, ": togglePCap: will be doing trace=", isChecked);

            PreferencesController.setPreference(getActivity(),
                    "USER_PREF_TOGGLE_PCAP_KEY", isChecked);

            if (OblafenController.getInstance().getOblafenManager() == null) {
                Log.add(logTag, ": togglePCap: will be applied on next startup");
                return;
            }

            if (isChecked)
                OblafenController.getInstance().getOblafenManager().startPcapTrace(true);
            else
                OblafenController.getInstance().getOblafenManager().stopPcapTrace();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.add(logTag, ": onCreate");
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.aa_preferences_debug_log);
            // The casts require the XML to declare these keys as CheckBoxPreference; the fields
            // are used by refreshPreferences and onPreferenceChange.
            loggingPreference = (CheckBoxPreference) findPreference(
                    "USER_PREF_TOGGLE_LOGGING_KEY");
            pcapPreference = (CheckBoxPreference) findPreference(
                    "USER_PREF_TOGGLE_PCAP_KEY");
            loggingPreference.setOnPreferenceChangeListener(this);
            pcapPreference.setOnPreferenceChangeListener(this);
            findPreference("SETTING_CLEAR_LOGS_TRACES")
                    .setOnPreferenceClickListener(this);
            findPreference("SETTING_SEND_DEBUG_INFO_KEY")
                    .setOnPreferenceClickListener(this);
        }

        /**
         * Returns false, so the framework does not persist the value itself; the checkbox is set
         * here and the value is stored by the toggle methods.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference.getKey().equals("USER_PREF_TOGGLE_LOGGING_KEY")) {
                // A CheckBoxPreference delivers a Boolean, which is unboxed here.
                boolean newDoLog = (boolean) newValue;
                loggingPreference.setChecked(newDoLog);
                toggleLogging(newDoLog);
            } else if (preference.getKey().equals("USER_PREF_TOGGLE_PCAP_KEY")) {
                boolean newDoTrace = (boolean) newValue;
                pcapPreference.setChecked(newDoTrace);
                togglePcap(newDoTrace);
            }
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(preference.getKey().equals("SETTING_SEND_DEBUG_INFO_KEY")) {
                sendDebugInfo();
            } else if (preference.getKey()
                    .equals("SETTING_CLEAR_LOGS_TRACES")){
                boolean doLog = PreferencesController.getBooleanPreference(getActivity(),
                        "USER_PREF_TOGGLE_LOGGING_KEY", false);
                boolean doTrace = PreferencesController.getBooleanPreference(getActivity(),
                        "USER_PREF_TOGGLE_PCAP_KEY", false);
                Log.add(logTag, ": onPreferenceClick: doLog=", doLog, " doTrace=", doTrace);
                // Deletion runs only when both are off; for example, logging off with capture on
                // shows the toast and deletes nothing.
                if (doLog || doTrace) {
                    Toast.makeText(getActivity(),
                            "Please stop logs and/or traces before deleting files",
                            Toast.LENGTH_LONG).show();
                } else {
                    LogTraceController.deleteLogTraceReportFiles(getActivity());
                }

            }
            return false;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refreshes the checkboxes each time the fragment resumes, after any change made while
            // it was hidden.
            refreshPreferences();
        }

    }
}
