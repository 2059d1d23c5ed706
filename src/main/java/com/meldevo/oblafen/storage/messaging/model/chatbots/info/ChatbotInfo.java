/*
 * Holds a chatbot's info record as read from JSON: two Info blocks, a persistent menu and a CSS
 * template string. fromJson builds a Gson that uses dash-case field names and a version-chosen
 * adapter mapping the Info interface onto a concrete class. After parsing, it copies pcc over
 * botinfo whenever pcc is present. The Parcel constructor repeats that copy, so both paths leave
 * botinfo pointing at pcc. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * support for GSMA UP Chatbot Info
 * <p>
 * use {@link #fromJson(String, int)} to create instance from json
 *
 */
public class ChatbotInfo implements Parcelable {
    /**
     * Primary info block; after fromJson or unparcelling it is the same object as pcc whenever pcc
     * is non-null, so readers only need botinfo.
     */
    public Info botinfo;
    public Info pcc;

    /**
     * The explicit name is needed because the dash policy would turn genericCSSTemplate into
     * generic-c-s-s-template, which would not match this key.
     */
    @SerializedName("generic-CSS-template")
    private String genericCSSTemplate;

    /**
     * Read by getPersistentMenuEntries; under the dash policy its JSON key is persistent-menu.
     */
    private Suggestion persistentMenu;

    public ChatbotInfo() {
    }

    /**
     * Reads botinfo, pcc, persistentMenu, then the template string, the order writeToParcel writes
     * them.
     */
    protected ChatbotInfo(Parcel in) {
        botinfo = in.readParcelable(Info.class.getClassLoader());
        pcc = in.readParcelable(Info.class.getClassLoader());
        persistentMenu = in.readParcelable(Suggestion.class.getClassLoader());
        genericCSSTemplate = in.readString();
        // Same override as in fromJson, so an unparcelled copy ends with botinfo and pcc as one
        // object.
        if (pcc != null) {
            botinfo = pcc;
        }
    }

    public static final Creator<ChatbotInfo> CREATOR = new Creator<ChatbotInfo>() {
        @Override
        public ChatbotInfo createFromParcel(Parcel in) {
            return new ChatbotInfo(in);
        }

        @Override
        public ChatbotInfo[] newArray(int size) {
            return new ChatbotInfo[size];
        }
    };

    /**
     * create bot info from json string
     *
     * @param jsonStr input json string
     * @return bot info object
     */
    public static ChatbotInfo fromJson(String jsonStr, int gsmaVersion) {
        Gson gson;
        ChatbotInfo chatbotInfo = null;

        GsonBuilder builder = new GsonBuilder();
        Info.InfoAdapter adapter;
        // Only 22 selects the UP22 classes; every other value, for example 20 or 21, falls back to
        // UP20.
        if (gsmaVersion != 22) {
            adapter = new Info.InfoAdapter(BotInfoUP20.class);
        } else {
            adapter = new Info.InfoAdapter(BotInfoUP22.class);
        }
        // Info is an interface Gson cannot construct, so the adapter redirects each Info field to
        // the chosen concrete class.
        builder.registerTypeAdapter(Info.class, adapter);
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES);
        gson = builder.create();
        // Malformed JSON throws and is caught here. Null input makes Gson return null, and the pcc
        // access then throws and is caught too, leaving chatbotInfo null.
        try {
            chatbotInfo = gson.fromJson(jsonStr, ChatbotInfo.class);
            if (chatbotInfo.pcc != null) {
                chatbotInfo.botinfo = chatbotInfo.pcc;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Callers never get null: on any failure they get an empty instance whose fields are all
        // null.
        return chatbotInfo == null ? new ChatbotInfo() : chatbotInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ChatbotInfo.class != o.getClass()) {
            return false;
        }
        ChatbotInfo that = (ChatbotInfo) o;
        return Objects.equals(botinfo, that.botinfo) &&
                Objects.equals(pcc, that.pcc) &&
                Objects.equals(persistentMenu, that.persistentMenu) &&
                Objects.equals(genericCSSTemplate, that.genericCSSTemplate);
    }

    public String getGenericCSSTemplate() {
        return genericCSSTemplate;
    }

    /**
     * Walks persistentMenu.menu.entries and returns that list itself; if any link in the chain is
     * null it returns an empty immutable list instead.
     */
    public List<Suggestion> getPersistentMenuEntries() {
        if (persistentMenu != null && persistentMenu.menu != null && persistentMenu.menu.entries != null) {
            return persistentMenu.menu.entries;
        }
        return Collections.emptyList();
    }

    @Override
    public int hashCode() {
        return Objects.hash(botinfo, pcc, persistentMenu, genericCSSTemplate);
    }

    public String toJson() {
        final GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES);
        final Gson gson = builder.create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "ChatbotInfo{" +
                "botinfo=" + botinfo +
                ", persistentMenu=" + persistentMenu +
                ", genericCSSTemplate=" + genericCSSTemplate +
                ", pcc=" + pcc +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: botinfo, pcc, persistentMenu, then the template
        // string.
        dest.writeParcelable(botinfo, flags);
        dest.writeParcelable(pcc, flags);
        dest.writeParcelable(persistentMenu, flags);
        dest.writeString(genericCSSTemplate);
    }
}
