/*
 * Builds a GeneralPurposeCardTextView inside a bare Activity and fills it with a Content holding a
 * title, a description and one reply Suggestion. It checks that the title and chip text views show
 * those strings. It also checks that clicking the chip calls the listener with the very same
 * Suggestion object and the tracking id given to setGeneralPurposeCard. The listener stores what
 * it receives in the two fields, which the assertions read afterwards.
 */
package com.meldevo.ims.module.rcschatbots.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Layout;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AppStart;

/** A chatbot rich card shows its title and its suggested chip, and a tap on the chip reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class GeneralPurposeCardTextViewTest {

    /**
     * Written only by the listener's click callback; it stays null if the click never reaches the
     * listener, which makes assertSame fail.
     */
    private Suggestion clicked;
    private String clickedTrackingId;

    @Test
    public void showsTheCardAndHandsAChipTapToTheListener() {
        // Runs before the activity and the card are created.
        AppStart.phoneClock();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        GeneralPurposeCardTextView card = new GeneralPurposeCardTextView(host);
        // WRAP_CONTENT lets the card size itself to its content inside the plain FrameLayout
        // parent.
        parent.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Suggestion chip = new Suggestion();
        chip.reply = new Suggestion.Reply();
        chip.reply.displayText = "Order now";
        Content content = new Content();
        content.title = "Pizza night";
        content.description = "Two for one";
        content.suggestions = Collections.singletonList(chip);
        Layout layout = new Layout();
        layout.cardWidth = "MEDIUM_WIDTH";

        // Installed before the card is filled; the long-click callback is left empty because only
        // a plain click is exercised.
        card.setSuggestionListener(new SuggestionListener() {
            @Override
            public void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId) {
                clicked = suggestion;
                clickedTrackingId = postbackTrackingId;
            }

            @Override
            public void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId) {
            }
        });
        // "tracking-1" is the value the click must hand back as postbackTrackingId.
        card.setGeneralPurposeCard(content, layout, "tracking-1", false);
        // Idling runs any work the card posted to the main looper before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = card.findViewById(R.id.rcschatbots_general_purpose_card_content_text_view_title);
        assertEquals("Pizza night", title.getText().toString());
        // findViewById returns the first match in the card's tree; with a single suggestion this
        // is the "Order now" chip.
        TextView chipView = card.findViewById(R.id.rcschatbots_suggestion_view_display_text);
        assertEquals("Order now", chipView.getText().toString());

        // performClick runs the click handling on the spot, so the fields can be asserted without
        // idling again.
        chipView.performClick();
        assertSame(chip, clicked);
        assertEquals("tracking-1", clickedTrackingId);
    }
}
