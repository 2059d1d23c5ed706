/*
 * Keeps each picked object as a TokenImageSpan over its own text, always at the front of the
 * Editable, with free typing after the last one. Completion happens in two steps: the framework
 * calls convertSelectionToString, which stores the picked object, then replaceText, which swaps
 * the typed run for that object's token. Typed text with no pick becomes a token through
 * defaultObject on a comma, Enter, Done or loss of focus. getTokenSpans decides which tokens exist
 * and in what order, and TokenSpanWatcher reports span additions and removals to the
 * TokenListener.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A text field that turns picked objects into tokens (views drawn inline through ViewSpan), with the
 * typed text after them used to search for more. Each token stands on its own text ("name,")
 * followed by a space, so the CharacterTokenizer finds the text being typed after the last token.
 * Subclasses give the view of a token and the object made from typed text.
 */
public abstract class ContactPickerTokenTextViewHelper<T> extends AppCompatMultiAutoCompleteTextView {

    /**
     * The keyboard offered for typing: letters, or the phone pad.
     */
    public enum Input {
        TEXT,
        NUMBER
    }

    /**
     * What a tap on a token does: nothing, remove it, select it (the delete key then removes it),
     * or select and deselect it.
     */
    public enum TokenClickStyle {
        None,
        Delete,
        Select,
        SelectDeselect
    }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    /**
     * Ends each token's text. It is stripped from typed text and from token text, so it only ever
     * appears at a token's end.
     */
    private static final char SEPARATOR = ',';

    /**
     * A single instance, so addListeners can find and drop it before setting it again.
     */
    private final TokenSpanWatcher spanWatcher = new TokenSpanWatcher();
    private final CharacterTokenizer tokenizer = new CharacterTokenizer(SEPARATOR);
    private TokenListener<T> tokenListener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private Input input = Input.TEXT;
    private boolean allowDuplicates = true;
    private boolean allowCollapse = false;
    /**
     * The object from the last picked suggestion, held between convertSelectionToString and
     * replaceText and cleared once used.
     */
    private T selectedObject;

    public ContactPickerTokenTextViewHelper(Context context) {
        super(context);
        init();
    }

    public ContactPickerTokenTextViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactPickerTokenTextViewHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the tokenizer and input type before attaching the watcher to the current text.
     */
    private void init() {
        setTokenizer(tokenizer);
        setInput(Input.TEXT);
        addListeners();
    }

    /**
     * The view drawn for a token.
     */
    protected abstract View getViewForObject(T object);

    /**
     * The object made from typed text when no suggestion was picked, or null for none.
     */
    protected abstract T defaultObject(String completionText);

    public void setTokenListener(TokenListener<T> tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    /**
     * With collapse allowed, the field shows one line while it has no focus.
     */
    public void allowCollapse(boolean allow) {
        this.allowCollapse = allow;
        applyCollapse(hasFocus());
    }

    public Input getInput() {
        return input;
    }

    public void setInput(Input input) {
        this.input = input;
        if (input == Input.NUMBER) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
    }

    /**
     * Starts telling the token listener of tokens added and removed.
     */
    public void addListeners() {
        Editable text = getText();
        if (text != null) {
            // The watcher is removed first, so repeated calls never leave two watchers. Spanning
            // the whole text inclusively lets the watcher grow over text inserted at either end.
            text.removeSpan(spanWatcher);
            text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Stops telling the token listener; tokens changed meanwhile are not reported.
     */
    public void removeListeners() {
        Editable text = getText();
        if (text != null) {
            text.removeSpan(spanWatcher);
        }
    }

    /**
     * The objects of the tokens, in the order they stand.
     */
    public List<T> getObjects() {
        // Follows getTokenSpans, which orders spans by start, so the list matches the visible
        // order.
        List<T> objects = new ArrayList<>();
        for (TokenImageSpan span : getTokenSpans()) {
            objects.add(span.token);
        }
        return objects;
    }

    /**
     * Adds a token for the object after the tokens already there (duplicates are skipped unless
     * allowed).
     */
    public void addObject(T object) {
        // A null object is ignored, and duplicates are detected with equals against the objects
        // already present.
        if (object == null || (!allowDuplicates && getObjects().contains(object))) {
            return;
        }
        Editable text = getText();
        if (text == null) {
            return;
        }
        // Inserting at the end of the tokens keeps any typed text after them. For "Ann", the
        // inserted text is "Ann, " with the span over "Ann," (0 to 4); the trailing space stays
        // outside the span so the tokenizer sees a boundary.
        int position = getTokensEnd();
        String tokenText = tokenTextOf(object);
        SpannableStringBuilder token = new SpannableStringBuilder(tokenText + SEPARATOR + " ");
        TokenImageSpan span = new TokenImageSpan(getViewForObject(object), object);
        token.setSpan(span, 0, tokenText.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.insert(position, token);
        // Moves the cursor to the very end, after any typed text.
        setSelection(text.length());
    }

    public void removeAllObject() {
        removeAllObject(false);
    }

    /**
     * Removes every token (the typed text stays); requestFocus then gives the field the focus.
     */
    public void removeAllObject(boolean requestFocus) {
        Editable text = getText();
        if (text != null) {
            List<TokenImageSpan> spans = getTokenSpans();
            // Goes from the last token back, so each deletion leaves the positions of earlier
            // tokens unchanged.
            for (int i = spans.size() - 1; i >= 0; i--) {
                removeSpan(text, spans.get(i));
            }
        }
        if (requestFocus) {
            requestFocus();
        }
    }

    /**
     * The text typed besides the tokens, without separators.
     */
    public String getExtraText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        StringBuilder extra = new StringBuilder(text.toString());
        List<TokenImageSpan> spans = getTokenSpans();
        // Deletes span ranges from the last one back so earlier offsets stay valid. For "Ann, bo",
        // the span 0 to 4 goes, leaving " bo", which trims to "bo".
        for (int i = spans.size() - 1; i >= 0; i--) {
            int start = text.getSpanStart(spans.get(i));
            int end = text.getSpanEnd(spans.get(i));
            extra.delete(start, end);
        }
        // Commas are removed, so a typed "bo," still gives "bo".
        return extra.toString().replace(String.valueOf(SEPARATOR), "").trim();
    }

    public boolean hasExtraText() {
        return !TextUtils.isEmpty(getExtraText());
    }

    /**
     * Clears the typed text and keeps the tokens.
     */
    public void clearRemainingText() {
        Editable text = getText();
        if (text == null) {
            return;
        }
        int tokensEnd = getTokensEnd();
        if (tokensEnd < text.length()) {
            text.delete(tokensEnd, text.length());
        }
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Returning an empty string keeps the suggestion's text out of the field; the object
        // itself waits in selectedObject for replaceText.
        @SuppressWarnings("unchecked")
        T object = (T) selectedItem;
        selectedObject = object;
        return "";
    }

    /**
     * A suggestion picked (or the typed text completed) replaces the text being typed by its token.
     */
    @Override
    protected void replaceText(CharSequence ignored) {
        clearComposingText();
        Editable text = getText();
        if (text == null) {
            return;
        }
        int end = getSelectionEnd();
        // Clamped to the end of the tokens so a completion never deletes part of a token; end is
        // raised to match when the cursor sits inside the tokens.
        int start = tokenizer.findTokenStart(text, end);
        start = Math.max(start, getTokensEnd());
        if (end < start) {
            end = start;
        }
        String typed = text.subSequence(start, end).toString().trim();
        // A picked suggestion wins. Otherwise defaultObject decides from the trimmed typed text
        // and may return null, in which case the typed text is only deleted.
        T object = selectedObject != null ? selectedObject : defaultObject(typed);
        selectedObject = null;
        text.delete(start, end);
        if (object != null) {
            addObject(object);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release on a token is handled here, and it is consumed so the cursor does not
        // move there; all other touches go to the text field.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tokenClickStyle != TokenClickStyle.None) {
            TokenImageSpan span = getSpanAt(event.getX(), event.getY());
            if (span != null) {
                onTokenClicked(span);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Editable text = getText();
            // A selected token is removed first, wherever the cursor is.
            for (TokenImageSpan span : getTokenSpans()) {
                if (span.view.isSelected() && text != null) {
                    removeSpan(text, span);
                    return true;
                }
            }
            // Otherwise, with no range selected, a cursor right after a token or after its
            // following space removes the whole token. For "Ann, ", the span ends at 4, so a
            // cursor at 4 or 5 deletes it.
            int cursor = getSelectionStart();
            for (TokenImageSpan span : getTokenSpans()) {
                int end = text != null ? text.getSpanEnd(span) : -1;
                if (end >= 0 && cursor == getSelectionEnd()
                        && (cursor == end || (cursor == end + 1 && text.charAt(end) == ' '))) {
                    removeSpan(text, span);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            clearTokenSelection();
            // Leaving the field clears the token selection and turns any typed text into a token.
            completeTypedText();
        }
        applyCollapse(focused);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Typed text is completed before the action runs, so an action handler already sees the
        // new token.
        completeTypedText();
        super.onEditorAction(actionCode);
    }

    /**
     * A comma or a new line typed ends the typed text: once the change is done, it becomes a token.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only a single inserted character is checked. The completion is posted because changing
        // the text inside this callback would interfere with the edit still in progress.
        if (lengthAfter == 1 && (text.charAt(start) == SEPARATOR || text.charAt(start) == '\n')) {
            post(this::completeTypedText);
        }
    }

    /**
     * The text typed after the tokens, when no suggestion was picked, becomes the token of
     * defaultObject (a comma or Enter typed, Done, or the field left).
     */
    private void completeTypedText() {
        // The typed text is cleared before the token is added, so it does not remain after the new
        // token.
        T object = hasExtraText() ? defaultObject(getExtraText()) : null;
        if (object != null) {
            clearRemainingText();
            addObject(object);
        }
    }

    private void applyCollapse(boolean focused) {
        if (allowCollapse && !focused) {
            setMaxLines(1);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    private void onTokenClicked(TokenImageSpan span) {
        Editable text = getText();
        switch (tokenClickStyle) {
            case Delete:
                if (text != null) {
                    removeSpan(text, span);
                }
                break;
            case Select:
            case SelectDeselect:
                // Select always selects the tapped token, while SelectDeselect toggles it; either
                // way, at most one token is selected after the tap.
                boolean select = !span.view.isSelected() || tokenClickStyle == TokenClickStyle.Select;
                clearTokenSelection();
                span.view.setSelected(select);
                // Redraws the field so the token's new selected state shows.
                invalidate();
                break;
            default:
                break;
        }
    }

    private void clearTokenSelection() {
        for (TokenImageSpan span : getTokenSpans()) {
            span.view.setSelected(false);
        }
        invalidate();
    }

    private TokenImageSpan getSpanAt(float x, float y) {
        Layout layout = getLayout();
        Editable text = getText();
        if (layout == null || text == null) {
            return null;
        }
        // Converts view coordinates into a text offset by removing padding and adding scroll, then
        // finds the token that covers that offset.
        int line = layout.getLineForVertical((int) y - getTotalPaddingTop() + getScrollY());
        int offset = layout.getOffsetForHorizontal(line, x - getTotalPaddingLeft() + getScrollX());
        for (TokenImageSpan span : getTokenSpans()) {
            if (text.getSpanStart(span) <= offset && offset < text.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }

    /**
     * Removes the token's text with the space after it.
     */
    private void removeSpan(Editable text, TokenImageSpan span) {
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // A span no longer attached to the text has a start of -1; nothing is done then.
        if (start < 0) {
            return;
        }
        // The following space goes too, so deleting "Ann, " leaves no stray blank.
        if (end < text.length() && text.charAt(end) == ' ') {
            end++;
        }
        text.delete(start, end);
        // The span itself is also removed, so none is left behind on an empty range.
        text.removeSpan(span);
    }

    private int getTokensEnd() {
        Editable text = getText();
        int end = 0;
        if (text != null) {
            for (TokenImageSpan span : getTokenSpans()) {
                // The result is the largest span end plus one following space. For "Ann, Bob, xy",
                // the spans end at 4 and 9, and the space at 9 moves the result to 10, where typed
                // text begins; with no tokens it stays 0.
                end = Math.max(end, text.getSpanEnd(span));
            }
            if (end < text.length() && text.charAt(end) == ' ') {
                end++;
            }
        }
        return end;
    }

    @SuppressWarnings("unchecked")
    private List<TokenImageSpan> getTokenSpans() {
        Editable text = getText();
        if (text == null) {
            return new ArrayList<>();
        }
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        // Sorted by start, since the order getSpans returns is not tied to the position in the
        // text.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return new ArrayList<>(Arrays.asList(spans));
    }

    private int getTokenMaxWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is zero or less, so a large bound is used instead of a zero
        // maximum.
        return width > 0 ? width : Integer.MAX_VALUE / 2;
    }

    /**
     * The text a token stands on (not shown: the token's view is drawn over it).
     */
    protected String getTokenText(T object) {
        // Defaults to toString; subclasses may override it.
        return object.toString();
    }

    private String tokenTextOf(T object) {
        // Commas become spaces so the separator marks only token ends. An empty text becomes one
        // space so the span covers at least one character before the separator.
        String tokenText = getTokenText(object).replace(SEPARATOR, ' ');
        return TextUtils.isEmpty(tokenText) ? " " : tokenText;
    }

    private class TokenImageSpan extends ViewSpan {
        /**
         * The object this token stands for, returned by getObjects and passed to the listener.
         */
        final T token;

        TokenImageSpan(View view, T token) {
            super(view, getTokenMaxWidth());
            this.token = token;
        }
    }

    /**
     * Tells the token listener when a token's span enters or leaves the text.
     */
    private class TokenSpanWatcher implements SpanWatcher {

        @Override
        @SuppressWarnings("unchecked")
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            // Checks for the TokenImageSpan type, so other spans on the text are ignored.
            if (what instanceof ContactPickerTokenTextViewHelper.TokenImageSpan && tokenListener != null) {
                tokenListener.onTokenAdded(((TokenImageSpan) what).token);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            // Fires for every removal of a token span, whether by removeAllObject, the delete key
            // or a tap with the Delete style.
            if (what instanceof ContactPickerTokenTextViewHelper.TokenImageSpan && tokenListener != null) {
                tokenListener.onTokenRemoved(((TokenImageSpan) what).token);
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }
}
