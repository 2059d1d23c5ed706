/*
 * Implementations expose each chatbot info version's layout through these two getters; either may
 * return null, so callers check both before use.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Name of the chatbot's organisation, in the layout of the chatbot info version (UP20 or UP22).
 */
public interface OrgName extends Parcelable {

    /** Type of the name (for example "legal" or "display"); null where the version has none. */
    @Nullable
    String getOrgNameType();

    @Nullable
    String getDisplayName();
}
