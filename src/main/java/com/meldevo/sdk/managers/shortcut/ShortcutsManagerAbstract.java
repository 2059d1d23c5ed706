/*
 * Keeps the app's dynamic launcher shortcuts in step with the client's provisioning and connection
 * state. The constructor reads an enable preference once, registers this object for client-state
 * and visual-voicemail events, and then clears or refreshes the shortcuts. When enabled, each
 * client-state change or voicemail provisioning event rebuilds the set: all dynamic shortcuts are
 * removed, then one is added for each non-null intent the generator returns. Shortcuts are shown
 * only after setShortcutsIntentGenerator has supplied a generator. Setting it does not rebuild
 * anything, so shortcuts appear on the next event.
 */
package com.meldevo.sdk.managers.shortcut;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sdk.managers.client.ClientManager;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.settings.PreferencesController;
import oblafen.shortcut.ShortcutsIntentGenerator;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;

/**
 * This class attaches the Shortcuts features.
 */
public class ShortcutsManagerAbstract implements ClientStateListener, VisualVoicemailListener {

    private static final String TAG = "ShortcutsManager";

    /**
     * Shortcut ids passed to ShortcutInfoCompat.Builder. The launcher tells shortcuts apart by id,
     * so each one must stay distinct.
     */
    private static final String SHORTCUT_ID_VOICEMAIL = "voicemail";
    private static final String SHORTCUT_ID_VISUAL_VOICEMAIL = "visual_voicemail";
    private static final String SHORTCUT_ID_CALL = "call";
    private static final String SHORTCUT_ID_COMPOSE = "compose";

    private final Context context;
    /**
     * Null until setShortcutsIntentGenerator is called. While it is null, every refresh hides the
     * shortcuts instead of building them.
     */
    private ShortcutsIntentGenerator intentGenerator;

    /**
     * Assigned only in the constructor, so changing the preference affects only instances created
     * afterwards.
     */
    private boolean isShortcutsEnabled;

    /**
     * Create an instance of ShortcutsManagerAbstract.
     *
     * @param context The Android context.
     */
    ShortcutsManagerAbstract(Context context) {
        this.context = context;
        // Defaults to false when the preference has never been stored, so shortcuts are off unless
        // explicitly enabled.
        isShortcutsEnabled = PreferencesController.getBooleanPreference(context, "SETTING_SHORTCUTS_SDK_ENABLED", false);
        // The casts register this one object under each listener interface it implements.
        OblafenController.getInstance().getListenerManager().addListener((ClientStateListener) this);
        OblafenController.getInstance().getListenerManager().addListener((VisualVoicemailListener) this);
        Log.add(TAG, ": " + "ShortcutsManagerAbstract: isShortcutsEnabled=" + isShortcutsEnabled);
        if (!isShortcutsEnabled) {
            // Dynamic shortcuts can remain from an earlier run, so the disabled case clears them
            // instead of doing nothing.
            hideShortcuts();
        } else {
            // intentGenerator is still null at this point, so this first refresh hides the
            // shortcuts. They are shown on a later event once a generator is set.
            refreshShortcutsCurrentClient();
        }
    }

    /**
     * Hides Shortcuts if they are shown.
     */
    private void hideShortcuts() {
        Log.add(TAG, ": hideShortcuts");
        // Removes every dynamic shortcut the app has, not only the four ids defined here.
        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
    }

    /**
     * Shows or hides the shortcuts, depending on whether the current client is provisioned.
     */
    private void refreshShortcutsCurrentClient() {
        // Unlike onClientStateChanged, this path does not check isShortcutsEnabled, so its
        // callers check it before calling.
        Log.add(TAG, ": refreshShortcutsCurrentClient");

        // The manager registered under CLIENT is cast to ClientManager, so any other type there
        // would throw ClassCastException.
        ClientManager clientManager = (ClientManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CLIENT);
        ClientState clientState = clientManager.getClientState();
        // The generator check is needed because showShortcuts calls the generator without testing
        // it for null.
        if (clientState.isProvisioned() && intentGenerator != null) {
            showShortcuts(clientState);
        } else {
            hideShortcuts();
        }
    }

    /**
     * Shows the shortcuts according to the provided ClientState.
     *
     * @param clientState Current ClientState.
     */
    private void showShortcuts(ClientState clientState) {
        Log.add(TAG, ": showShortcuts: clientState=" + clientState);
        // The set is cleared first so that shortcuts no longer wanted disappear instead of
        // lingering. Examples are a null intent or the voicemail shortcut after a disconnect.
        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
        Intent intent;

        // Only the voicemail-call shortcut needs a connection. For example, a provisioned but
        // disconnected client with all four intents non-null gets three shortcuts: visual
        // voicemail, call and compose.
        if (clientState.isConnected()) {
            intent = intentGenerator.generateCallVoicemailShortcutIntent(context);
            // A null intent leaves that shortcut out, which lets the generator turn off individual
            // shortcuts.
            if (intent != null) {
                shortcuts.add(new ShortcutInfoCompat.Builder(context, SHORTCUT_ID_VOICEMAIL)
                        .setIntent(intent)
                        .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_voicemail))
                        .setShortLabel(context.getResources().getString(R.string.shortcut_voice_mail))
                        .build());
            }
        }

        intent = intentGenerator.generateVisualVoicemailShortcutIntent(context);
        if (intent != null) {
            shortcuts.add(new ShortcutInfoCompat.Builder(context, SHORTCUT_ID_VISUAL_VOICEMAIL)
                    .setIntent(intent)
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_voicemail))
                    .setShortLabel(context.getResources().getString(R.string.shortcut_visual_voice_mail))
                    .build());
        }

        intent = intentGenerator.generateCallShortcutIntent(context);
        if (intent != null) {
            shortcuts.add(new ShortcutInfoCompat.Builder(context, SHORTCUT_ID_CALL)
                    .setIntent(intent)
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_call))
                    .setShortLabel(context.getResources().getString(R.string.shortcut_call))
                    .build());
        }

        intent = intentGenerator.generateComposeShortcutIntent(context);
        if (intent != null) {
            shortcuts.add(new ShortcutInfoCompat.Builder(context, SHORTCUT_ID_COMPOSE)
                    .setIntent(intent)
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_compose))
                    .setShortLabel(context.getResources().getString(R.string.shortcut_compose))
                    .build());
        }

        // With no intents, nothing is added, so the removal above leaves the launcher with no
        // dynamic shortcuts.
        if (!shortcuts.isEmpty()) {
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        }
    }

    @Override
    public void onClientStateChanged(String oblafenClientId, ClientState newState) {
        Log.add(TAG, ": onClientStateChanged: oblafenClientId=" + oblafenClientId + ", newState=" + newState);
        // When disabled, state changes are ignored, so the shortcuts stay as the constructor left
        // them.
        if (isShortcutsEnabled) {
            // Same decision as refreshShortcutsCurrentClient, but it uses the state carried by the
            // event instead of querying ClientManager.
            if (newState.isProvisioned() && intentGenerator != null) {
                showShortcuts(newState);
            } else {
                hideShortcuts();
            }
        }
    }

    /**
     * Attachment, entry, greeting and server-connection events do not affect shortcuts; only
     * provisioning events trigger a refresh.
     */
    @Override
    public void onVisualVoicemailAttachmentEvent(VoicemailAttachment voicemailAttachment, VoicemailEventType voicemailEventType) {

    }

    @Override
    public void onVisualVoicemailEvent(VoicemailEntry voicemailEntry, VoicemailEventType voicemailEventType) {

    }

    @Override
    public void onVisualVoicemailGreetingEvent(VoicemailGreeting voicemailGreeting, VoicemailEventType voicemailEventType) {

    }

    @Override
    public void onVisualVoicemailProvisioningEvent(VoicemailProvisioningEventType voicemailSubscriptionEventType) {
        Log.add(TAG, ": onVisualVoicemailProvisioningEvent: type=" + voicemailSubscriptionEventType);
        if (isShortcutsEnabled) {
            // The provisioning event carries no ClientState, so the refresh queries the current
            // one from ClientManager.
            refreshShortcutsCurrentClient();
        }
    }

    @Override
    public void onVisualVoicemailServerConnectionEvent(VoicemailConnectionEventType voicemailConnectionEventType) {

    }

    /**
     * Sets a ShortcutsIntentGenerator.
     *
     * @param intentGenerator The intentGenerator that generates the actual shortcut's intent.
     */
    void setShortcutsIntentGenerator(ShortcutsIntentGenerator intentGenerator) {
        // No refresh happens here; the new generator is used on the next client-state or
        // provisioning event. Passing null makes later refreshes hide the shortcuts.
        this.intentGenerator = intentGenerator;
    }
}
