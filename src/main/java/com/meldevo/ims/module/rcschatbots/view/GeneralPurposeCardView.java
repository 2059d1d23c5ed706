package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.common.PreferenceManager;
import com.meldevo.ims.module.rcschatbots.common.SuggestionListenerHelper;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.List;
import java.util.Objects;

/**
 * Base class for general purpose card.
 */
public abstract class GeneralPurposeCardView extends FrameLayout implements SuggestionListener {
    private static final String TAG = "GeneralPurposeCardView";
    protected static final String CARD_ORIENTATION_HORIZONTAL = "HORIZONTAL";
    protected static final String CARD_ORIENTATION_VERTICAL = "VERTICAL";
    protected static final String CARD_WIDTH_SMALL = "SMALL_WIDTH";
    protected static final String CARD_WIDTH_MEDIUM = "MEDIUM_WIDTH";
    protected static final String CARD_MEDIA_ALIGNMENT_LEFT = "LEFT";
    protected static final String CARD_MEDIA_ALIGNMENT_RIGHT = "RIGHT";

    protected boolean isVertical = true;
    private int maxHeight;
    private int minHeight;
    private int maxWidth;
    @ColorInt
    private int cardBackgroundColor = 0;
    @ColorInt private int suggestionViewTextColor = 0;
    private Drawable suggestionViewBackground = null;
    protected GeneralPurposeCardContentView generalPurposeCardContentView;
    protected View root;
    protected ViewGroup subcontentArea;
    protected SuggestionListener suggestionListener;
    protected GeneralPurposeCardViewHeightDataSource generalPurposeCardViewHeightDataSource;


    /**
     * Interface to define height of general purpose card view.
     */
    public interface GeneralPurposeCardViewHeightDataSource {
        /**
         * -1 means "no fixed height". Any value of 0 or more is applied as an exact pixel height.
         */
        int NO_SET_MEASUREMENT = -1;
        int getMediaHeight();
        int getTitleHeight();
        int getDescriptionHeight();
        int getSuggestionHeight();
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyle) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.rcschatbots_GeneralPurposeCardView,
                    defStyle, 0);
            cardBackgroundColor = typedArray.getColor(R.styleable.rcschatbots_GeneralPurposeCardView_rcschatbots_backgroundColor,
                    0);
            // Each TypedArray is recycled before the next one is obtained. Reading it after
            // recycling is not allowed.
            typedArray.recycle();

            typedArray = context.obtainStyledAttributes(attrs, R.styleable.rcschatbots_SuggestionView,
                    defStyle, 0);
            suggestionViewTextColor = typedArray.getColor(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_text_color,
                    0);
            // A failure to load the suggestion background drawable is logged, and the default
            // background is kept.
            try {
                suggestionViewBackground = typedArray.getDrawable(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_background);
            } catch (Exception e) {
                a.q.a.a.b.Logger.error(e);
            }
            typedArray.recycle();
        }
    }

    public GeneralPurposeCardView(@NonNull Context context) {
        this(context, null);
    }

    public GeneralPurposeCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralPurposeCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Set the general purpose card view content.
     *
     * @param content            content of the rich card
     * @param layout             layout of the general purpose card
     * @param postbackTrackingId post back tracking id
     * @param isStandalone       is stand alone card or not
     */
    public void setGeneralPurposeCard(Content content,
            com.meldevo.oblafen.storage.messaging.model.chatbots.message.Layout layout, String postbackTrackingId,
            boolean isStandalone) {
        // Width and height limits are set before content so that the next measure pass uses the
        // right ranges.
        initCardWidth(layout.cardWidth);
        initCardHeightRange(layout.cardWidth);

        Logger.debug(TAG + " setGeneralPurposeCard: title=" + content.title + " description=" + content.description);
        // 0 is the "not set" value for the styled colors, so a fully transparent color from XML is
        // ignored as well.
        if (0 != suggestionViewTextColor) {
            setSuggestionViewTextColor(suggestionViewTextColor);
        }

        if (null != suggestionViewBackground) {
            setSuggestionViewBackground(suggestionViewBackground);
        }
        // Title
        generalPurposeCardContentView.setTitle(content.title);

        // Description
        generalPurposeCardContentView.setDescription(content.description);
        // Suggestion clicks are routed through this view, which forwards them to
        // suggestionListener. Passing the negated standalone flag tells the content view when the
        // card sits inside a carousel.
        generalPurposeCardContentView.setSuggestions(content.suggestions, postbackTrackingId, this,
                !isStandalone);
        // The background is applied last, after the content views are filled.
        if (0 != cardBackgroundColor) {
            setCardBackgroundColor(cardBackgroundColor);
        }
    }

    /**
     * Set the data source for general purpose card view to retrieve media, title, description and
     * suggestion height information.
     *
     * @param generalPurposeCardViewHeightDataSource the interface implementation class
     */
    public void setGeneralPurposeCardViewHeightDataSource(GeneralPurposeCardViewHeightDataSource
                                                                  generalPurposeCardViewHeightDataSource) {
        this.generalPurposeCardViewHeightDataSource = generalPurposeCardViewHeightDataSource;
    }

    /**
     * Initialize the card height range to min and max height for standalone or carousel card.
     *
     * @param cardWidth "SMALL_WIDTH" or "MEDIUM_WIDTH" for carousel card or empty for standalone card.
     */
    private void initCardHeightRange(String cardWidth) {
        minHeight = getMinHeight(getContext(), cardWidth);
        maxHeight = getMaxHeight(getContext(), cardWidth);
    }

    /**
     * Initialize the card width
     *
     * @param cardWidth "SMALL_WIDTH" or "MEDIUM_WIDTH" for carousel card or empty for standalone card.
     */
    private void initCardWidth(String cardWidth) {
        Logger.debug(TAG + " initCardWidth: cardWidth=" + cardWidth);
        // Only a standalone card gets a positive maxWidth. Carousel cards already receive a fixed
        // pixel width through their layout params, so 0 disables the width clamp in onMeasure.
        maxWidth = TextUtils.isEmpty(cardWidth) ?
                (int) getContext().getResources().getDimension(R.dimen.rcschatbots_standalone_max_width) : 0;
        // This requires layout params to be set already, meaning the view must be attached to or
        // inflated into a parent before setGeneralPurposeCard is called.
        this.getLayoutParams().width = getCardWidth(getContext(), cardWidth);
    }

    /**
     * Get the height of media content. Subclasses with media override this.
     *
     * @return height of the media in pixels
     */
    protected int getMediaHeight() {
        // This returns 0 for cards without media. The vertical content budget then equals the
        // whole maxHeight.
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxHeight is 0 until setGeneralPurposeCard has run, so no height clamping happens before
        // that. An AT_MOST or EXACTLY size is raised to minHeight and then lowered to maxHeight.
        if (maxHeight > 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int intrinsicHeight = 0;
            switch (heightMode) {
                case MeasureSpec.UNSPECIFIED:
                    // Provide max height as a recommended intrinsic height if UNSPECIFIED
                    intrinsicHeight = maxHeight;
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(intrinsicHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST:
                    intrinsicHeight = Math.min(Math.max(heightSize, minHeight), maxHeight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(intrinsicHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    intrinsicHeight = Math.min(Math.max(heightSize, minHeight), maxHeight);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(intrinsicHeight, MeasureSpec.EXACTLY);
                    break;
            }
        }

        // For a standalone card the width is only ever reduced to maxWidth, never enlarged.
        if (maxWidth > 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = 0;
            switch (widthMode) {
                case MeasureSpec.UNSPECIFIED:
                    // Provide max width as a recommended intrinsic width if UNSPECIFIED
                    intrinsicWidth = maxWidth;
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(intrinsicWidth, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.AT_MOST:
                    intrinsicWidth = Math.min(widthSize, maxWidth);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(intrinsicWidth, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    intrinsicWidth = Math.min(widthSize, maxWidth);
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(intrinsicWidth, MeasureSpec.EXACTLY);
                    break;
            }
        }

        // set maximum heights
        int maxContentHeight;
        // In the vertical orientation the media is stacked above the text, so its height comes out
        // of the text area budget. In the horizontal orientation the media sits beside the text
        // and the whole height is available. If maxHeight is still 0, this value can be zero or
        // negative.
        if (isVertical) {
            maxContentHeight = maxHeight - getMediaHeight();
        } else {
            maxContentHeight = maxHeight;
        }
        generalPurposeCardContentView.setMaxHeight(maxContentHeight);

        // set heights
        // title
        if (null != generalPurposeCardViewHeightDataSource &&
                generalPurposeCardViewHeightDataSource.getTitleHeight() > GeneralPurposeCardViewHeightDataSource.NO_SET_MEASUREMENT) {
            generalPurposeCardContentView.setTitleViewHeight(generalPurposeCardViewHeightDataSource.getTitleHeight());
        } else {
            generalPurposeCardContentView.setTitleViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // description
        if (null != generalPurposeCardViewHeightDataSource &&
                generalPurposeCardViewHeightDataSource.getDescriptionHeight() > GeneralPurposeCardViewHeightDataSource.NO_SET_MEASUREMENT) {
            generalPurposeCardContentView.setDescriptionViewHeight(generalPurposeCardViewHeightDataSource.getDescriptionHeight());
        } else {
            generalPurposeCardContentView.setDescriptionViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // suggestion
        if (null != generalPurposeCardViewHeightDataSource &&
                generalPurposeCardViewHeightDataSource.getSuggestionHeight() > GeneralPurposeCardViewHeightDataSource.NO_SET_MEASUREMENT) {
            generalPurposeCardContentView.setSuggestedChipListViewHeight(generalPurposeCardViewHeightDataSource.getSuggestionHeight());
        } else {
            generalPurposeCardContentView.setSuggestedChipListViewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Child heights must be set before super.onMeasure so that this pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId) {
        Logger.debug(TAG + " onSuggestionClicked: suggestion=" + suggestion + " postbackTrackingId=" + postbackTrackingId);

        // Without a listener, clicks are only logged. The direct callback runs before the helper
        // handles the suggestion's action.
        if (null != suggestionListener) {
            suggestionListener.onSuggestionClicked(suggestion, postbackTrackingId);
            SuggestionListenerHelper.Companion.handleSuggestionAction(suggestionListener, suggestion);
        }
    }

    @Override
    public void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId) {
        Logger.debug(TAG + " onSuggestionLongClicked: suggestion=" + suggestion + " postbackTrackingId=" + postbackTrackingId);

        if (null != suggestionListener) {
            suggestionListener.onSuggestionLongClicked(suggestion, postbackTrackingId);
        }
    }

    /**
     * Calculate the card compat padding needed for the shadow and the rounded corners.
     *
     * @param paddingForShadow padding for shadow
     * @param radius           corner radius
     * @return the horizontal and vertical offsets in pixels
     */
    private static int[] getCardCompatPadding(float paddingForShadow, float radius) {
        double cosPropertyDegrees = 45.0;
        double cosAngle = Math.cos(Math.toRadians(cosPropertyDegrees));
        // Shadow and corners
        int shadowHorizontalOffset = (int) Math.ceil(paddingForShadow + (1 - cosAngle) * radius);
        // The vertical offset uses 1.5 times the shadow padding, while the horizontal offset uses
        // it once. The corner part is radius × (1 − cos 45°), about 0.293 × radius. For example, a
        // shadow of 0 and a radius of 16 give ceil(4.69) = 5 for both offsets.
        int shadowVerticalOffset = (int) Math.ceil((paddingForShadow * 1.5) + (1 - cosAngle) * radius);
        return new int[]{shadowHorizontalOffset, shadowVerticalOffset};
    }

    /**
     * Calculate the actual card width based on the given card width.
     *
     * @param context   the application context
     * @param cardWidth empty string for max width of standalone, "SMALL_WIDTH" or "MEDIUM_WIDTH"
     * @return the card width in pixels, or MATCH_PARENT for a standalone card.
     */
    public static int getCardWidth(Context context, String cardWidth) {
        // An empty or null width marks a standalone card, which fills its parent. Its width is
        // instead capped in onMeasure through maxWidth.
        if (TextUtils.isEmpty(cardWidth)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        int maxContentWidth;
        if (cardWidth.equals(CARD_WIDTH_SMALL)) {
            maxContentWidth = (int) context.getResources().getDimension(R.dimen.rcschatbots_card_small_width);
        } else if (cardWidth.equals(CARD_WIDTH_MEDIUM)) {
            maxContentWidth = (int) context.getResources().getDimension(R.dimen.rcschatbots_card_medium_width);
        } else {
            // Any width string other than the two known constants is rejected.
            // setGeneralPurposeCard therefore fails on an unknown cardWidth.
            throw new IllegalArgumentException(TAG + " Unsupported cardWidth. cardWidth=" + cardWidth);
        }
        return maxContentWidth;
    }

    /**
     * Get the title text height.
     *
     * @param context       the application context
     * @param title         the title
     * @param cardWidthPixel the card width
     * @return the height in pixels of the title view
     */
    public static int getTitleHeight(Context context, CharSequence title, int cardWidthPixel) {
        // An empty or null title takes no space at all, including no padding.
        if (TextUtils.isEmpty(title)) {
            return 0;
        }

        int textHorizontalEndMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int textHorizontalStartMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int textViewHeightVerticalSpace = Math.round(context.getResources().getDimension(R.dimen.corecommon_spacing_small));
        int textViewHeightTopPadding = Math.round(context.getResources().getDimension(R.dimen.corecommon_spacing_small));
        // The title is measured bold and 2 units smaller than the chat text size, matching how it
        // is rendered. The width available to it excludes the large start and end spacing.
        return getTextHeight(context, title, cardWidthPixel - textHorizontalEndMargin - textHorizontalStartMargin, (int) PreferenceManager.getChatTextSize(context) - 2, Typeface.DEFAULT_BOLD) + textViewHeightVerticalSpace + textViewHeightTopPadding;
    }

    /**
     * Get the description text height.
     *
     * @param context          the application context
     * @param description      the description
     * @param cardWidthPixel the card width
     * @return the description view height
     */
    public static int getDescriptionHeight(Context context, CharSequence description, int cardWidthPixel) {
        if (TextUtils.isEmpty(description)) {
            return 0;
        }

        int textHorizontalEndMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int textHorizontalStartMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int textViewHeightVerticalSpace = Math.round(context.getResources().getDimension(R.dimen.corecommon_spacing_small));
        int textViewHeightTopPadding = Math.round(context.getResources().getDimension(R.dimen.corecommon_spacing_small));

        // The description uses the full chat text size and the regular typeface. Apart from that,
        // the spacing is the same as for the title.
        return getTextHeight(context, description, cardWidthPixel - textHorizontalEndMargin - textHorizontalStartMargin, (int) PreferenceManager.getChatTextSize(context), Typeface.DEFAULT) + textViewHeightVerticalSpace + textViewHeightTopPadding;
    }

    /**
     * Get the vertical suggestions view height. This value depends on the number
     * of suggestions and their text.
     *
     * @param context     the application context
     * @param suggestions the suggestions to be rendered
     * @param cardWidth   empty string for max width of standalone, "SMALL_WIDTH" or "MEDIUM_WIDTH" for carousel
     * @return the suggestion view height
     */
    public static int getVerticalSuggestionHeight(Context context, List<Suggestion> suggestions, String cardWidth) {
        if (suggestions == null || suggestions.isEmpty()) {
            return 0;
        }

        int chipViewHeightVerticalMargin = (int) Math.ceil(context.getResources().getDimension(R.dimen.corecommon_spacing_small));
        int chipViewHeightTopPadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.corecommon_spacing_small));
        int chipListViewHeightMargin = (int) Math.ceil(context.getResources().getDimension(R.dimen.corecommon_spacing_medium));

        int cardRightPadding = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int cardLeftPadding = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int cardRightMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int cardLeftMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_large);
        int suggestionViewRightMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_medium);
        int suggestionViewLeftMargin = (int) context.getResources().getDimension(R.dimen.corecommon_spacing_medium);

        int maxContainerWidth;
        // Any value other than SMALL_WIDTH, including an empty standalone value, is measured
        // against the medium card width.
        if (Objects.equals(cardWidth, CARD_WIDTH_SMALL)) {
            maxContainerWidth = (int) context.getResources().getDimension(R.dimen.rcschatbots_card_small_width);
        } else {
            maxContainerWidth = (int) context.getResources().getDimension(R.dimen.rcschatbots_card_medium_width);
        }
        int cardCornerRadius =
                (int) context.getResources().getDimension(R.dimen.corecommon_corner_radius_large);
        // Passing a shadow of 0 means only the rounded-corner inset is subtracted from the
        // container width. Only the horizontal offset is used.
        int compatPadding[] = getCardCompatPadding(0.0F, cardCornerRadius);
        int cardLeftPaddingCompat = compatPadding[0];
        int containerWidth =
                maxContainerWidth - cardRightMargin - cardLeftMargin - cardRightPadding - cardLeftPadding - cardLeftPaddingCompat
                        - suggestionViewRightMargin - suggestionViewLeftMargin;

        int allSuggestionsHeight = 0;
        String text;
        int textHeight;
        for (int i = 0; i < suggestions.size(); i++) {
            if (suggestions.get(i).action != null) {
                text = suggestions.get(i).action.displayText;
            } else if (suggestions.get(i).reply != null) {
                text = suggestions.get(i).reply.displayText;
            } else { // Ignore invalid suggestion
                // A suggestion with neither an action nor a reply is still measured, as empty
                // text, so it keeps its margins in the total.
                text = "";
            }
            // Suggestion chips show one line at most, so each chip adds at most one ellipsized
            // line of text height.
            textHeight = getTextHeight(context, text, containerWidth, (int) PreferenceManager.getChatTextSize(context) - 2, Typeface.DEFAULT, 1); // Suggestion max 1 lines of text
            // Each chip also adds its vertical margin and top padding. The chip's left and right
            // margins only narrow the text width.
            allSuggestionsHeight += textHeight + chipViewHeightVerticalMargin + chipViewHeightTopPadding;
        }
        // The list margin is added only when at least one suggestion was counted. Since the list
        // is non-empty at this point, this always happens in practice.
        if (allSuggestionsHeight > 0) {
            allSuggestionsHeight += chipListViewHeightMargin;
        }

        return allSuggestionsHeight;
    }

    /**
     * Get the maximum height of the view for standalone card and carousel card
     *
     * @param context   the application context
     * @param cardWidth empty string for standalone, "SMALL_WIDTH" or "MEDIUM_WIDTH" for carousel
     * @return the height in pixels
     */
    private static int getMaxHeight(Context context, String cardWidth) {
        int maxGeneralPurposeCardHeight;
        if (TextUtils.isEmpty(cardWidth)) {
            maxGeneralPurposeCardHeight = (int) context.getResources().getDimension(R.dimen.rcschatbots_max_standalone_card_height);
        } else {
            // For a carousel card, any non-empty value other than SMALL_WIDTH gets the medium
            // height.
            maxGeneralPurposeCardHeight = cardWidth.equals(CARD_WIDTH_SMALL) ?
                    (int) context.getResources().getDimension(R.dimen.rcschatbots_max_small_width_carousel_card_height) :
                    (int) context.getResources().getDimension(R.dimen.rcschatbots_max_medium_width_carousel_card_height);
        }
        return maxGeneralPurposeCardHeight;
    }

    /**
     * Get the minimum height of the view for standalone card and carousel card.
     *
     * @param context   the application context
     * @param cardWidth empty string for standalone, "SMALL_WIDTH" or "MEDIUM_WIDTH" for carousel
     * @return the minimum height in pixels
     */
    public static int getMinHeight(Context context, String cardWidth) {
        int minGeneralPurposeCardHeight;
        if (TextUtils.isEmpty(cardWidth)) {
            minGeneralPurposeCardHeight = (int) context.getResources().getDimension(R.dimen.rcschatbots_min_standalone_card_height);
        } else {
            // This follows the same selection rule as getMaxHeight, so the min and max always
            // refer to the same card kind.
            minGeneralPurposeCardHeight = cardWidth.equals(CARD_WIDTH_SMALL) ?
                    (int) context.getResources().getDimension(R.dimen.rcschatbots_min_small_width_carousel_card_height) :
                    (int) context.getResources().getDimension(R.dimen.rcschatbots_min_medium_width_carousel_card_height);
        }
        return minGeneralPurposeCardHeight;
    }

    /**
     * Get the height of the text after measurement.
     *
     * @param context     the application context
     * @param charSequence the text
     * @param containerWidth width of the container
     * @param textSize    text size, scaled by the display density
     * @return the text height in pixel
     */
    private static int getTextHeight(Context context, CharSequence charSequence,
                                     int containerWidth, int textSize, Typeface typeface) {
        return getTextHeight(context, charSequence, containerWidth, textSize, typeface, -1);
    }

    /**
     * Get the height of the text after measurement.
     *
     * @param context        the application context
     * @param charSequence    the text
     * @param containerWidth width of the container
     * @param textSize       text size, scaled by the display density
     * @param maxLines       max number of lines if any, -1 for no limit
     * @return the text height in pixels
     */
    private static int getTextHeight(Context context, CharSequence charSequence,
                                     int containerWidth, int textSize, Typeface typeface, int maxLines) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // The textSize passed in is in density-independent units and is scaled by display density
        // here. Callers therefore pass the raw chat text size, never a pixel value.
        textPaint.setTextSize(textSize * context.getResources().getDisplayMetrics().density);
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.BLACK);
        int textHeight;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // A null text is measured as the empty string rather than throwing.
        String rawText = charSequence == null ? "" : charSequence.toString();

        // Convert HTML tags to rich text
        Spanned spannedText = HtmlCompat.fromHtml(rawText.replaceAll("\r\n", "<br/>").trim(), HtmlCompat.FROM_HTML_MODE_COMPACT);

        // On API 23+ the builder can truncate to maxLines itself. The older constructor cannot, so
        // the else branch measures all lines and scales down to maxLines by an average line
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final StaticLayout.Builder builder = StaticLayout.Builder
                    .obtain(spannedText, 0, spannedText.length(), textPaint, containerWidth)
                    .setAlignment(alignment)
                    .setLineSpacing(0, 1)
                    .setIncludePad(true);
            // The default -1 means no line limit and no ellipsis. Any value of 0 or more caps the
            // lines, which also caps the returned height.
            if (maxLines > -1) {
                builder.setMaxLines(maxLines);
                builder.setEllipsize(TextUtils.TruncateAt.END);
            }
            textHeight = builder.build().getHeight();
        } else {
            final StaticLayout layout = new StaticLayout(spannedText, textPaint, containerWidth,
                    alignment, 1.0f, 0.0f, true);
            // When the text already fits within maxLines, or maxLines is -1, the full layout
            // height is the answer.
            if (maxLines > -1 && layout.getLineCount() > maxLines){
                // Padding is removed before averaging so it is counted only once. For example, a
                // height of 110 with 5 top and 5 bottom padding over 4 lines gives 25 per line.
                // With maxLines 1 the result is 5 + 5 + 25 = 35.
                int singleLineHeight = (layout.getHeight() - (layout.getBottomPadding() + layout.getTopPadding())) / layout.getLineCount();
                textHeight = layout.getTopPadding() + layout.getBottomPadding() + singleLineHeight * maxLines;
            } else {
                textHeight = layout.getHeight();
            }
        }

        return textHeight;
    }

    /**
     * Set the suggestion listener.
     *
     * @param suggestionListener interface implementation.
     */
    public void setSuggestionListener(SuggestionListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    /**
     * Set card background color
     *
     * @param color background color in integer.
     */
    public void setCardBackgroundColor(@ColorInt int color) {
        subcontentArea.setBackgroundColor(color);
    }

    /**
     * Set suggestion view background.
     * @param suggestionViewBackground background drawable
     */
    public void setSuggestionViewBackground(Drawable suggestionViewBackground) {
        this.generalPurposeCardContentView.setSuggestionViewBackground(suggestionViewBackground);
    }

    /**
     * Set suggestion view text color.
     * @param color color in integer.
     */
    public void setSuggestionViewTextColor(@ColorInt int color) {
        this.generalPurposeCardContentView.setSuggestionViewTextColor(color);
    }
}
