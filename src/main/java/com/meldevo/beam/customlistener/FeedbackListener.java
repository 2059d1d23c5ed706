/*
 * Callback pair reporting whether sending feedback succeeded or failed.
 */
package com.meldevo.beam.customlistener;

public interface FeedbackListener {
    void onFeedbackSent();
    void onFeedbackError();
}
