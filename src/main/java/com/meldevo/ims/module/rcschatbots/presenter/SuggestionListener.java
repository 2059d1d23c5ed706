package com.meldevo.ims.module.rcschatbots.presenter;

import a.q.a.a.b.a_2;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

/**
 * Only the click callbacks are required; action callbacks default to logging, so implementers
 * override just the actions they handle.
 */
public interface SuggestionListener {

    String TAG = SuggestionListener.class.getSimpleName();

    default void onComposeRecordingMessageAction(String phoneNumber, String type){
        a_2.debug(TAG + " onComposeRecordingMessageAction: phoneNumber=" + phoneNumber + " type=" + type + " this=" + this);
    }

    default void onComposeTextMessageAction(String phoneNumber, String text){
        a_2.debug(TAG + " onComposeTextMessageAction: phoneNumber=" + phoneNumber + " text=" + text + " this=" + this);
    }

    default void onCreateCalendarEventAction(String startTime, String endTime, String title, String description){
        a_2.debug(TAG + " onCreateCalendarEventAction: startTime=" + startTime + " endTime=" + endTime + " title=" + title + " description=" + description + " this=" + this);
    }

    default void onDialEnrichedCallAction(String phoneNumber, String subject){
        a_2.debug(TAG + " onDialEnrichedCallAction: phoneNumber=" + phoneNumber + " subject=" + subject + " this=" + this);
    }

    default void onDialPhoneNumberAction(String phoneNumber){
        a_2.debug(TAG + " onDialPhoneNumberAction: phoneNumber=" + phoneNumber + " this=" + this);
    }

    default void onDialVideoCallAction(String phoneNumber){
        a_2.debug(TAG + " onDialVideoCallAction: phoneNumber=" + phoneNumber + " this=" + this);
    }

    default void onRequestLocationPushAction(){
        a_2.debug(TAG + " onRequestLocationPushAction: this=" + this);
    }

    default void onShowLocationAction(double latitude, double longitude, String label, String query){
        a_2.debug(TAG + " onShowLocationAction: latitude=" + latitude + " longitude=" + longitude + " label=" + label + " query=" + query + " this=" + this);
    }

    void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId);

    void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId);

    default void onUrlAction(String url){
        a_2.debug(TAG + " onUrlAction: url=" + url + " this=" + this);
    }
}
