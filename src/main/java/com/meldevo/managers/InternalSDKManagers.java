package com.meldevo.managers;

import java.util.HashMap;
import java.util.Map;

public class InternalSDKManagers {
    public enum Manager {
        CALL_HANDOVER,
        CALL_PARK,
        LINE_APPEARANCE,
        MULTI_MDN,
        CHAT,
        CHATBOT,
        GROUP_CHAT,
        MESSAGE_STORE,
        FILE_TRANSFER,
        TELEPHONY,
        VERSION,
        AUDIO,
        CLIENT,
        CONTACT,
        LIFECYCLE,
        VIDEO_CAMERA,
        NOTIFICATION,
        PROVISIONING,
        SERVICE_STATUS,
        SHARED_SESSION,
        VOICEMAIL,
        LOGGING,
        CONVERSATION,
        VMA,
        SHORTCUT,
        ENHANCED_DIALER,
        DUAL_REGISTRATION,
        BROADWORKS
    }

    /**
     * Holds one object per manager kind; setting a kind again replaces the earlier object.
     */
    private Map<Manager, Object> managerMap = new HashMap<Manager, Object>();

    /**
     * Returns null for a kind that has not been set. The result is typed by the caller, either by
     * a cast or by a type argument; a wrong type throws ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T> T getManager(Manager manager) {
        return (T) this.managerMap.get(manager);
    }

    public void setManager(Manager manager, Object object) {
        this.managerMap.put(manager, object);
    }

}
