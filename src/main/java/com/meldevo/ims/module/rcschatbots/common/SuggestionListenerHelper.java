/*
 * Dispatches the actions carried by a chatbot Suggestion to the matching SuggestionListener
 * callbacks. The work lives in a nested Companion object, reached as
 * SuggestionListenerHelper.Companion. handleSuggestionAction checks each action kind in turn and
 * calls every callback whose data is present, so one suggestion can fire several callbacks.
 * Callbacks the listener does not override fall back to SuggestionListener's logging defaults.
 */
package com.meldevo.ims.module.rcschatbots.common;

import a.q.a.a.b.Logger;

import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the actions defined for a {@link Suggestion}: URL, dialer, map,
 * calendar or compose action.
 */
public final class SuggestionListenerHelper {

    public static final String TAG = SuggestionListenerHelper.class.getSimpleName();

    @SuppressWarnings("NonConstantFieldWithUpperCaseName")
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion(){
        }

        /**
         * Takes a DefaultConstructorMarker only so the public static field can build the single
         * instance. The argument is unused, and the field passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both parameters must be non-null, or Intrinsics throws. A suggestion with a null action
         * dispatches nothing. Checks run in a fixed order (url, the three dialer kinds, show
         * location, location push, calendar, compose text, compose recording), and that is also
         * the order in which callbacks fire.
         */
        public final void handleSuggestionAction(SuggestionListener suggestionListener, Suggestion suggestion) {
            Intrinsics.checkNotNullParameter(suggestionListener, "suggestionListener");
            Intrinsics.checkNotNullParameter(suggestion, "suggestion");

            Logger.debug(TAG + " handleSuggestionCallback: suggestionListener=" + suggestionListener + " suggestion=" + suggestion);

            Suggestion.Action action = suggestion.action;
            if (action != null) {
                if (action.urlAction != null) {
                    // A url action fires even when openUrl is absent, and then onUrlAction
                    // receives a null url.
                    suggestionListener.onUrlAction(action.urlAction.openUrl == null? null : action.urlAction.openUrl.url);
                }
                // The three dialer variants are tested independently. A dialer action with several
                // of them set fires each matching callback.
                if (action.dialerAction != null && action.dialerAction.dialPhoneNumber != null) {
                    suggestionListener.onDialPhoneNumberAction(action.dialerAction.dialPhoneNumber.phoneNumber);
                }
                if (action.dialerAction != null && action.dialerAction.dialEnrichedCall != null) {
                    suggestionListener.onDialEnrichedCallAction(action.dialerAction.dialEnrichedCall.phoneNumber, action.dialerAction.dialEnrichedCall.subject);
                }
                if (action.dialerAction != null && action.dialerAction.dialVideoCall != null) {
                    suggestionListener.onDialVideoCallAction(action.dialerAction.dialVideoCall.phoneNumber);
                }
                // Showing a location needs both showLocation and its location object. The location
                // push request fires only when its value flag is true, not merely when it is
                // present.
                if (action.mapAction != null && action.mapAction.showLocation != null && action.mapAction.showLocation.location != null) {
                    Suggestion.Action.MapAction.ShowLocation.Location location = action.mapAction.showLocation.location;
                    suggestionListener.onShowLocationAction(location.latitude, location.longitude, location.label, location.query);
                }
                if (action.mapAction != null && action.mapAction.requestLocationPush != null && action.mapAction.requestLocationPush.value) {
                    suggestionListener.onRequestLocationPushAction();
                }
                if(action.calendarAction != null && action.calendarAction.createCalendarEvent != null){
                    Suggestion.Action.CalendarAction.CreateCalendarEvent calendarEvent = action.calendarAction.createCalendarEvent;
                    suggestionListener.onCreateCalendarEventAction(calendarEvent.startTime, calendarEvent.endTime, calendarEvent.title, calendarEvent.description);
                }
                // Both compose variants can fire for one action, text first and then recording.
                if(action.composeAction != null){
                    if(action.composeAction.composeTextMessage != null){
                        Suggestion.Action.ComposeAction.ComposeTextMessage composeTextMessage = action.composeAction.composeTextMessage;
                        suggestionListener.onComposeTextMessageAction(composeTextMessage.phoneNumber, composeTextMessage.text);
                    }
                    if(action.composeAction.composeRecordingMessage != null){
                        Suggestion.Action.ComposeAction.ComposeRecordingMessage composeRecordingMessage = action.composeAction.composeRecordingMessage;
                        suggestionListener.onComposeRecordingMessageAction(composeRecordingMessage.phoneNumber, composeRecordingMessage.type);
                    }
                }
            }
        }
    }
}
