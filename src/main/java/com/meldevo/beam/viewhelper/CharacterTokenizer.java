/*
 * Splits the text of a MultiAutoCompleteTextView into tokens at any of a set of separator
 * characters, a comma by default. findTokenStart and findTokenEnd locate the token around the
 * cursor. terminateToken adds a separator and a space after a completed token unless it already
 * ends with a separator.
 */
package com.meldevo.beam.viewhelper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer{
    @Override
    public int findTokenEnd(CharSequence charSequence, int start) {
        int len = charSequence.length();
        for (int i = start; i < len; i++) {
            if (splitChar.contains(charSequence.charAt(i))) {
                return i;
            }
        }
        return len;
    }

    @Override
    public int findTokenStart(CharSequence charSequence, int end) {
        int i = end;
        // Walks back to just after the previous separator, then skips leading spaces: in "ann, bo"
        // with end 7, the first loop stops at 4 and the second moves to 5, giving "bo".
        while (i > 0 && !splitChar.contains(charSequence.charAt(i - 1))) {
            i--;
        }
        while (i < end && charSequence.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    ArrayList<Character> splitChar;
    //Default implementation splits on ,
    CharacterTokenizer()
    {
        splitChar=new ArrayList<>(1);
        splitChar.add(',');
    }
    CharacterTokenizer(char splitChar)
    {
        this.splitChar=new ArrayList<>(1);
        this.splitChar.add(splitChar);
    }
    /**
     * terminateToken reads the first entry, so at least one character is required.
     */
    CharacterTokenizer(char[] splitChar)
    {
        this.splitChar=new ArrayList<>(splitChar.length);
        for (char c : splitChar)
            this.splitChar.add(c);
    }
    // Called when a token is added to the autocompletetextview
    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        if (i > 0 && splitChar.contains(text.charAt(i - 1))) {
            return text;
        } else {
            // A leading space separator is passed over in favour of the second: with {' ', ';'}
            // the token "bob" becomes "bob; ".
            String separator = (splitChar.size() > 1 && splitChar.get(0) == ' ')
                    ? String.valueOf(splitChar.get(1)) + " "
                    : String.valueOf(splitChar.get(0)) + " ";


            // Spans on styled input are copied onto the new string so they survive the added
            // separator.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + separator);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + separator;
            }
        }
    }
}
