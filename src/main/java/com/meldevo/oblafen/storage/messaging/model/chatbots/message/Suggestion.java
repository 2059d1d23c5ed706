/*
 * Gson maps the chatbot JSON onto the public fields by name, nesting reply, action and menu
 * objects down to the concrete action data. The same JSON text crosses a Parcel, and equals,
 * hashCode and toString are all derived from it. Two suggestions are therefore equal exactly when
 * they serialise to the same text.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

/**
 * One chatbot suggestion, as the chatbot JSON gives it: a suggested reply, a suggested action, or
 * (in a persistent menu) a sub-menu of further suggestions. Only one of reply, action and menu is
 * set. It is parcelled as its JSON text.
 */
public class Suggestion implements Parcelable {

    /**
     * One shared instance serves every call; Gson instances are thread-safe, so concurrent
     * parcelling needs no locking.
     */
    private static final Gson GSON = new Gson();

    public Reply reply;
    public Action action;
    public Menu menu;

    /**
     * Gson uses this no-arg constructor when parsing and leaves fields absent from the JSON as
     * null.
     */
    public Suggestion() {
    }

    /** Text shown for the suggestion; the postback goes back to the chatbot when it is chosen. */
    public static class Reply {
        public String displayText;
        public Postback postback;
    }

    /** Data the chatbot gave with a suggestion, sent back with the response. */
    public static class Postback {
        public String data;
    }

    /** Entries of a persistent menu, themselves suggestions. */
    public static class Menu {
        public String displayText;
        public List<Suggestion> entries;
    }

    /**
     * Gson sets only the sub-action objects present in the JSON, so a reader finds which action
     * was sent by testing each field for null.
     */
    public static class Action {
        public String displayText;
        public Postback postback;
        public UrlAction urlAction;
        public DialerAction dialerAction;
        public MapAction mapAction;
        public CalendarAction calendarAction;
        public ComposeAction composeAction;
        public DeviceAction deviceAction;

        /** A flag of the action: set when the chatbot asks for it. */
        public static class Request {
            /**
             * A Request missing from the JSON is null, while one present without value reads
             * false.
             */
            public boolean value;
        }

        public static class UrlAction {
            public OpenUrl openUrl;

            public static class OpenUrl {
                public String url;
            }
        }

        public static class DialerAction {
            public DialPhoneNumber dialPhoneNumber;
            public DialEnrichedCall dialEnrichedCall;
            public DialVideoCall dialVideoCall;

            public static class DialPhoneNumber {
                public String phoneNumber;
            }

            public static class DialEnrichedCall {
                public String phoneNumber;
                public String subject;
            }

            public static class DialVideoCall {
                public String phoneNumber;
            }
        }

        public static class MapAction {
            public ShowLocation showLocation;
            public Request requestLocationPush;

            public static class ShowLocation {
                public Location location;

                public static class Location {
                    /**
                     * Primitive doubles default to 0.0 when absent from the JSON, which a reader
                     * cannot tell apart from a real zero coordinate.
                     */
                    public double latitude;
                    public double longitude;
                    public String label;
                    public String query;
                }
            }
        }

        public static class CalendarAction {
            public CreateCalendarEvent createCalendarEvent;

            public static class CreateCalendarEvent {
                /**
                 * The times stay as the JSON strings; nothing here parses them.
                 */
                public String startTime;
                public String endTime;
                public String title;
                public String description;
            }
        }

        public static class ComposeAction {
            public ComposeTextMessage composeTextMessage;
            public ComposeRecordingMessage composeRecordingMessage;

            public static class ComposeTextMessage {
                public String phoneNumber;
                public String text;
            }

            public static class ComposeRecordingMessage {
                public String phoneNumber;
                public String type;
            }
        }

        public static class DeviceAction {
            public Request requestDeviceSpecifics;
        }
    }

    /**
     * Gson omits null fields by default, so a suggestion with only a reply serialises with just
     * the "reply" key.
     */
    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Gson returns null for empty input and throws JsonSyntaxException on malformed text.
     */
    public static Suggestion fromJson(String json) {
        return GSON.fromJson(json, Suggestion.class);
    }

    /**
     * Reads the one string written by writeToParcel and copies the three fields; when parsing
     * yields null, the fields stay null instead of failing.
     */
    protected Suggestion(Parcel in) {
        Suggestion copy = fromJson(in.readString());
        if (copy != null) {
            reply = copy.reply;
            action = copy.action;
            menu = copy.menu;
        }
    }

    public static final Creator<Suggestion> CREATOR = new Creator<Suggestion>() {
        @Override
        public Suggestion createFromParcel(Parcel in) {
            return new Suggestion(in);
        }

        @Override
        public Suggestion[] newArray(int size) {
            return new Suggestion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, which must stay in step with the single readString of the
        // Parcel constructor.
        dest.writeString(toJson());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class test keeps a subclass instance from equalling a Suggestion.
        if (o == null || Suggestion.class != o.getClass()) return false;
        return Objects.equals(toJson(), ((Suggestion) o).toJson());
    }

    @Override
    public int hashCode() {
        // Matches equals because both come from toJson. Each call serialises the whole tree, and
        // changing fields after the object is put in a hash set changes its hash.
        return toJson().hashCode();
    }

    @Override
    public String toString() {
        // Gives the class name followed by the JSON, e.g.
        // Suggestion{"reply":{"displayText":"Yes"}}.
        return "Suggestion" + toJson();
    }
}
