/*
 * Shows a card's title and description in the chat text size preference and fits them to the
 * height the parent allows. The setters reset each text view to wrap content with unlimited lines.
 * Each onMeasure pass then caps maxLines so the title, and the description below it, stop at the
 * bottom padding. A text view with no room for one full line becomes invisible, and empty text
 * collapses a view to zero height.
 */
package com.meldevo.ims.module.rcschatbots.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.common.PreferenceManager;

public class GeneralPurposeCardContentTextView extends LinearLayout implements Initiator.ViewInitiator {

  /**
   * Subtracted from the chat text size for the title; with a preference of 16 the title gets 14
   * and the description 16.
   */
  public static final float TITLE_TEXT_SIZE_DOWN_SCALE = 2.0f;

  private TextView titleView;

  private TextView descriptionView;

  public GeneralPurposeCardContentTextView(Context context) {
    this(context, null);
  }

  public GeneralPurposeCardContentTextView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GeneralPurposeCardContentTextView(Context context,
                                           @Nullable AttributeSet attrs,
                                           int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  private void init(Context context,
                    @Nullable AttributeSet attrs,
                    int defStyleAttr) {
    View view = inflate(context, R.layout.rcschatbots_general_purpose_card_content_text_view, this);
    initViews(view);

    titleView.setTextSize(PreferenceManager.getChatTextSize(getContext()) - TITLE_TEXT_SIZE_DOWN_SCALE);
    descriptionView.setTextSize(PreferenceManager.getChatTextSize(getContext()));
  }

  /**
   * Automatically updates maxLines property by check how many space left to show the text view
   * @param textView TextView that will show the text
   * @param top Y coordinate the text view will attach to
   */
  private void setTextViewHeight(TextView textView, int top) {
    // Example: view height 200, bottom padding 10, top 150, measured height 80, no text padding,
    // line height 20. The bottom edge of 230 clamps to 190, which leaves 40 px, so maxLines
    // becomes 2.
    int y = top + textView.getMeasuredHeight();
    y = Math.min(getMeasuredHeight() - getPaddingBottom(), y) - top;
    y = Math.max(y, 0);
    y = y - textView.getPaddingTop() - textView.getPaddingBottom();
    y = Math.max(y, 0);
    // Integer division drops a partial line, so only lines that fit completely are counted.
    int maxLines = y / textView.getLineHeight();
    textView.setMaxLines(maxLines);
    textView.setVisibility(maxLines <= 0 ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * Initialize views of this view and sub-views
   * @param view View to extract views from
   */
  @Override
  public void initViews(View view) {
    titleView = view.findViewById(R.id.rcschatbots_general_purpose_card_content_text_view_title);
    descriptionView = view.findViewById(R.id.rcschatbots_general_purpose_card_content_text_view_description);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Runs after super so measured heights exist; the description's top is placed just below the
    // title's measured height.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    setTextViewHeight(titleView, getPaddingTop());
    setTextViewHeight(descriptionView, getPaddingTop() + titleView.getMeasuredHeight());
  }

  public void setDescription(String description) {
    if (!TextUtils.isEmpty(description)) {
      // Windows line breaks become HTML breaks before parsing, since fromHtml would otherwise
      // collapse them into whitespace.
      String htmlString = description.replaceAll("\r\n", "<br/>");

      // Clears any line cap or fixed height left from an earlier onMeasure or
      // setDescriptionViewHeight, so new text is measured at its natural size.
      descriptionView.setMaxLines(Integer.MAX_VALUE);
      descriptionView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
      descriptionView.setText(HtmlCompat.fromHtml(htmlString.trim(),
          HtmlCompat.FROM_HTML_MODE_COMPACT));
    } else {
      // Zero height keeps the view in the layout but gives it no space.
      descriptionView.getLayoutParams().height = 0;
      descriptionView.setText("");
    }
  }

  public void setDescriptionViewHeight(int height) {
    descriptionView.getLayoutParams().height = height;
  }

  public void setTitle(String title) {
    if (!TextUtils.isEmpty(title)) {
      titleView.setMaxLines(Integer.MAX_VALUE);
      titleView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
      titleView.setText(HtmlCompat.fromHtml(title.trim(),
          HtmlCompat.FROM_HTML_MODE_COMPACT));
    } else {
      titleView.getLayoutParams().height = 0;
      titleView.setText("");
    }
  }

  public void setTitleViewHeight(int height) {
    titleView.getLayoutParams().height = height;
  }

}
