/*
 * Receives chatbot suggestion events. The two click callbacks must be implemented, while each
 * action callback has a default that only writes a debug log, so implementers override just the
 * actions they support. SuggestionListenerHelper calls the action callbacks from a suggestion's
 * action data, and SuggestedChipListPresenter calls the click callbacks with its postback tracking
 * id.
 */
package com.meldevo.ims.module.rcschatbots.presenter;

import a.q.a.a.b.Logger;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

public interface SuggestionListener {

    /**
     * As an interface field, TAG is implicitly public static final, and it prefixes every default
     * log line.
     */
    String TAG = SuggestionListener.class.getSimpleName();

    default void onComposeRecordingMessageAction(String phoneNumber, String type){
        Logger.debug(TAG + " onComposeRecordingMessageAction: phoneNumber=" + phoneNumber + " type=" + type + " this=" + this);
    }

    default void onComposeTextMessageAction(String phoneNumber, String text){
        Logger.debug(TAG + " onComposeTextMessageAction: phoneNumber=" + phoneNumber + " text=" + text + " this=" + this);
    }

    default void onCreateCalendarEventAction(String startTime, String endTime, String title, String description){
        Logger.debug(TAG + " onCreateCalendarEventAction: startTime=" + startTime + " endTime=" + endTime + " title=" + title + " description=" + description + " this=" + this);
    }

    default void onDialEnrichedCallAction(String phoneNumber, String subject){
        Logger.debug(TAG + " onDialEnrichedCallAction: phoneNumber=" + phoneNumber + " subject=" + subject + " this=" + this);
    }

    default void onDialPhoneNumberAction(String phoneNumber){
        Logger.debug(TAG + " onDialPhoneNumberAction: phoneNumber=" + phoneNumber + " this=" + this);
    }

    default void onDialVideoCallAction(String phoneNumber){
        Logger.debug(TAG + " onDialVideoCallAction: phoneNumber=" + phoneNumber + " this=" + this);
    }

    default void onRequestLocationPushAction(){
        Logger.debug(TAG + " onRequestLocationPushAction: this=" + this);
    }

    /**
     * Latitude and longitude arrive as doubles straight from the suggestion's location data.
     */
    default void onShowLocationAction(double latitude, double longitude, String label, String query){
        Logger.debug(TAG + " onShowLocationAction: latitude=" + latitude + " longitude=" + longitude + " label=" + label + " query=" + query + " this=" + this);
    }

    /**
     * SuggestedChipListPresenter calls this before SuggestionListenerHelper dispatches the
     * suggestion's actions, passing the tracking id the presenter was built with.
     */
    void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId);

    void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId);

    default void onUrlAction(String url){
        Logger.debug(TAG + " onUrlAction: url=" + url + " this=" + this);
    }
}
