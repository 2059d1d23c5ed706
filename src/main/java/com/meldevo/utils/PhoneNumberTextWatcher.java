package com.meldevo.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class PhoneNumberTextWatcher implements TextWatcher
{
    private enum EDIT_TYPE
    {
        ADD,
        DELETE;
    }

    /**
     * Set while the watcher rewrites the text itself, so the re-entrant afterTextChanged caused by
     * clear() and append() returns at once.
     */
    private boolean isFormatting;
    private int lastCursorPosition;
    private String lastBeforeText;
    private EDIT_TYPE currentEditType = EDIT_TYPE.ADD;
    private WeakReference<EditText> editText;
    private NumberUtils.FORMAT format;

    public PhoneNumberTextWatcher(WeakReference<EditText> editText, NumberUtils.FORMAT format)
    {
        this.editText = editText;
        this.format = format;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // The cursor and text before the edit are saved here because afterTextChanged only sees
        // the result.
        lastCursorPosition = start;
        lastBeforeText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (!isFormatting)
        {
            isFormatting = true;
            int selectionStart = lastCursorPosition;
            String beforeInput = lastBeforeText;
            String afterInput = s.toString();
            String formattedNumber;

            // Dial strings with pause, wait, * or # are not formatted; only dashes and spaces are
            // stripped.
            if (!s.toString().contains(",") && !s.toString().contains(";") && !s.toString().contains("*") && !s.toString().contains("#"))
            {
                formattedNumber = NumberUtils.getFormattedNumber(s.toString(), format);
            }
            else
            {
                formattedNumber = afterInput.replace("-", "");
                formattedNumber = formattedNumber.replace(" ", "");
            }


            if (beforeInput.length() > afterInput.length())
            {
                currentEditType = EDIT_TYPE.DELETE;
            }
            else
            {
                currentEditType = EDIT_TYPE.ADD;
            }

            s.clear();

            // Only drop the trailing space when the text did not grow, so a leading + can still be deleted
            if (afterInput.length() <= beforeInput.length()) {
                if (formattedNumber.equals("+1 "))
                {
                    formattedNumber = "+1";
                }
                else if (formattedNumber.equals("+ "))
                {
                    formattedNumber = "+";
                }
                else if (formattedNumber.equals("1 "))
                {
                    formattedNumber = "1";
                }
            }

            s.append(formattedNumber);

            int currentLength = 0;
            // The field is read through the weak reference; if it was collected, get() returns
            // null and this throws.
            if (!TextUtils.isEmpty(editText.get().getText()))
            {
                currentLength = editText.get().getText().length();
            }

            int newSelection = 0;
            if (currentEditType == EDIT_TYPE.ADD)
            {
                newSelection = formattedNumber.length();
                // Typing the first digit 1 puts the cursor after "1 ", that is position 2.
                if (selectionStart == 0 && formattedNumber.startsWith("1"))
                {
                    newSelection = 2;
                }
                else if (selectionStart == 1 && formattedNumber.startsWith("+"))
                {
                    // after "+1 "
                    newSelection = 3;
                }
                else if (selectionStart == beforeInput.length())
                {
                    // The cursor keeps its distance from the end of the text; for an append at the
                    // end this is the full formatted length.
                    newSelection = formattedNumber.length() - (beforeInput.length() - selectionStart);
                }
                else if (!TextUtils.isEmpty(beforeInput) && selectionStart < beforeInput.length())
                {
                    // edit in the middle of the text box, need to adjust the cursor location
                    // and skip over a dash that follows the cursor
                    if (beforeInput.length() > selectionStart + 1 && beforeInput.charAt(selectionStart + 1) == '-')
                    {
                        selectionStart++;
                    }

                    // The cursor moves by the raw length change, not by how much formatting grew.
                    newSelection = selectionStart + (afterInput.length() - beforeInput.length());
                }
            }
            else
            {
				if (afterInput.equals("+ ") && formattedNumber.equals("+")) {
					// If it is the backspace after + (because + by itself is invalid), just go to end of string
					newSelection = 1;
				} else if (selectionStart == 0) {
					// This check is explicitly for when the cursor is at the beginning of the string because otherwise
					// we run into array out of bounds issues
					newSelection = 0;
				} else {
					newSelection = formattedNumber.length() - (afterInput.length() - selectionStart);

					// The cursor steps back over a dash or space just before it, so the next
					// backspace deletes a digit.
					if (newSelection > 0 && !NumberUtils.isPhoneNumberValidChar(formattedNumber.charAt(newSelection - 1))) {
						newSelection--;
					} else if (!isFormatted(beforeInput) && isFormatted(formattedNumber)) {
						// If we're in a situation where there was no formatting and there now is, it is a full delete
						newSelection = Math.max(selectionStart, 0);
					} else if (isFormatted(beforeInput) && !isFormatted(formattedNumber)) {
						// If we're in a situation where there was formatting and now there isn't, need to decrease as
						// a special case because the above case doesn't always work
						newSelection = selectionStart;
					}
				}
            }

            // The position is clamped to [0, current length] because the formatted text may be
            // shorter than the computed cursor.
            editText.get().setSelection(Math.max(Math.min(currentLength, newSelection), 0));
            isFormatting = false;
        }
    }

    private boolean isFormatted(String info) {
        // A + counts as formatting, so "+1..." numbers always count as formatted.
        return info.contains(" ") || info.contains("-") || info.contains("(") || info.contains(")") || info.contains("+");
    }
}
