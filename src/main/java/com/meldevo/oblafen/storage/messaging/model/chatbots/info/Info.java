/*
 * Declares the read accessors shared by the versioned chatbot info classes, plus one setter for
 * the background image. It also provides an adapter that lets Gson read and write Info fields by
 * delegating to a concrete class chosen when the adapter is built.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public interface Info extends Parcelable {
    List<String> getCategories();

    String getVerifyBy();

    boolean isCritical();

    boolean isVerified();

    String getVersion();

    void setBackgroundImage(String imageUri);

    String getBackgroundImage();

    String getPcc();

    List<AddressEntry> getAddressEntries();

    String getWebsite();

    String getEmail();

    String getTelType();

    String getTelLabel();

    String getTelNumber();

    List<OrgName> getOrgName();

    String getProvider();

    List<UriEntry> getUriEntries();

    String getTCPage();

    List<MediaEntryItem> getMediaEntryItems();

    String getColour();

    String orgDescription();

    String getVerifyExpire();

    class InfoAdapter implements JsonSerializer<Info>, JsonDeserializer<Info> {
        /**
         * The concrete class every Info value is read as, fixed at construction.
         */
        private Type type;

        public InfoAdapter(Type type) {
            this.type = type;
        }

        @Override
        public Info deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // typeOfT is ignored and the JSON is always read as the stored class, so a class that
            // does not implement Info fails when the result is returned as Info.
            return context.deserialize(json, type);
        }

        @Override
        public JsonElement serialize(Info src, Type typeOfSrc,
                             JsonSerializationContext context) {
            // Serializing without a type argument uses src's runtime class, so the concrete
            // class's fields are written.
            return context.serialize(src);
        }

    }
}
