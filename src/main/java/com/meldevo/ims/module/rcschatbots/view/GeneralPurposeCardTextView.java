/*
 * Text-only card that inflates its own layout and binds the inherited content, subcontent and root
 * references. It keeps an empty spacer view where other cards show media. Before each measure it
 * sizes that spacer to the shared media height from the height data source, or to 0 when no height
 * is set.
 */
package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;

public class GeneralPurposeCardTextView extends GeneralPurposeCardView implements SuggestionListener, Initiator.ViewInitiator {
    private static final String TAG = "GeneralPurposeCardTextV";

    private View carouselImageBufferView;

    public GeneralPurposeCardTextView(@NonNull Context context) {
        this(context, null);
    }

    public GeneralPurposeCardTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralPurposeCardTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        Logger.debug(TAG + " init");
        // With this as root, inflate attaches the layout to the card and returns the card, so
        // initViews searches the card itself.
        initViews(View.inflate(context, R.layout.rcschatbots_general_purpose_card_text_view, this));
    }

    @Override
    public void initViews(View rootView) {
        carouselImageBufferView = rootView.findViewById(R.id.rcschatbots_general_purpose_card_text_view_empty_carousel_image);
        generalPurposeCardContentView = rootView.findViewById(R.id.rcschatbots_general_purpose_card_text_view_content);
        subcontentArea = rootView.findViewById(R.id.rcschatbots_general_purpose_card_text_view_subcontent_area);
        root = rootView.findViewById(R.id.rcschatbots_general_purpose_card_view_root);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super.onMeasure so the new height counts in this measure pass. A missing data
        // source or a value below 0 collapses the spacer to 0.
        carouselImageBufferView.getLayoutParams().height = generalPurposeCardViewHeightDataSource != null
                && generalPurposeCardViewHeightDataSource.getMediaHeight() > -1 ?
                generalPurposeCardViewHeightDataSource.getMediaHeight() : 0;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
