/*
 * Cleans, normalizes and formats phone-number text, locates a typed query inside a displayed
 * number, builds T9 keypad search patterns, extracts numbers from free text and takes the user
 * part from SIP/tel URIs. The four formatting entry points share one pipeline. First,
 * removeFormattedChar strips separators. Next, input containing a letter or shorter than 10
 * characters is returned as is. Otherwise getFormattedNumber groups the digits 3-3-rest, with an
 * optional 1 or +1 prefix. findSearchIndexesInNumber relies on the ForUx output to map matches
 * onto displayed positions.
 */
package com.meldevo.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

    private static final String TAG = "NumberUtils";
    /**
     * matches() must cover the whole string, so this is true when at least one ASCII letter
     * appears anywhere.
     */
    private static final Pattern patternAlpha = Pattern.compile(".*[a-zA-Z]+.*");
    // Relaxed phone number pattern
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "\\s*"
                    + "(?:\\+?(\\d{1,3}))?" // country code pattern
                    + "([-. (]*(\\d{3})[-. )]*)?" // area code and delimiters pattern
                    + "((\\d{3})[-. ]*(\\d{2,4})(?:[-.x ]*(\\d+))?)" // main number pattern
					+ "\\s*");

    /**
     * Two nulls count as equal and one null does not. Otherwise Number.equals decides, which is
     * type-sensitive: Integer 5 and Long 5 differ.
     */
    public static boolean equals(Number a, Number b) {
        if (a == null  &&  b == null) {
            return true;
        }
        if ((a == null  &&  b != null)  ||
                (a != null  &&  b == null)) {
            return false;
        }

        return a.equals(b);
    }

    /**
     * Used to find the start end end index of a sub-string search in the input string
     * @param input
     * @param search
     * @return Returns the start and end indexes, or {-1, -1} if not found
     */
    public static int[] findSearchIndexesInNumber(String input, String search) {
		// The number is the second argument, search, and the text sought is the first, input. The
		// result is a start and an exclusive end within the ForUx display form.
		if (TextUtils.isEmpty(search) || TextUtils.isEmpty(input)) {
			int[] ret = {-1, -1};
			return ret;
		}

		// Get formatted
		String formattedResult = NumberUtils.getFormattedPhoneNumberForUx(search);

		// Clean original and search strings
		String cleanedOriginal, cleanedSearch;
		try {
			cleanedOriginal = search.replace("+1", "");
			cleanedOriginal = cleanedOriginal.replace("+", "");
			cleanedOriginal = cleanedOriginal.replace(" ", "");
			cleanedSearch = input.replace("+1", "");
			cleanedSearch = cleanedSearch.replace("+", "");
			cleanedSearch = cleanedSearch.replace(" ", "");
			cleanedSearch = cleanedSearch.replace("-", "");
		} catch (Exception e) {
			int[] ret = {-1, -1};
			return ret;
		}

		if (TextUtils.isEmpty(formattedResult) || TextUtils.isEmpty(cleanedOriginal) || TextUtils
				.isEmpty(cleanedSearch)) {
			int[] ret = {-1, -1};
			return ret;
		}

		// Check if search contains input and exit if false
		int index = cleanedOriginal.indexOf(cleanedSearch);
		// index is the query's offset in the dash-free number. With search 5551234567 (shown as
		// 555-123-4567) and input 123, index is 3, one dash precedes the match, and the result is
		// {4, 7}.
		if (index == -1) {
			int[] ret = {-1, -1};
			return ret;
		}

		// Process
		int stringLength = 0, letters = 1, startIndex = 0, endIndex = 0;
		boolean firstNumberFound = false, found = false;
		String joined = "";
		// Scans formattedResult while extending a partial match in joined. letters is the prefix
		// length being compared; startIndex counts dashes before the match and endIndex those
		// inside it.
		do {
			char item = formattedResult.charAt(stringLength);
			String c = "" + item;

			// Dashes before the match move the start index, dashes inside it move the end index
			if (c.equals(String.valueOf("-"))) {
				if (firstNumberFound) {
					endIndex += 1;
				} else {
					startIndex += 1;
				}
				stringLength += 1;
			} else {
				// Increment main numbers found
				if (firstNumberFound) {
					// After the first matching digit, joined accumulates, so it always holds the
					// digits matched so far plus this one.
					c = joined + c;
				}
				joined = c;

				// Check if current set of strings equals user search and break if true
				if (joined.equals(cleanedSearch.subSequence(0, letters))) {
					if (letters == cleanedSearch.length()) {
						startIndex += index;
						// For input 5551 in 555-123-4567, one inner dash is crossed, so start 0
						// and end 0 + 4 + 1 = 5 cover 555-1.
						endIndex += startIndex + cleanedSearch.length();
						found = true;
						break;
					} else {
						letters += 1;
						stringLength += 1;
						firstNumberFound = true;
					}
				} else {
					// Resume one character after where the failed partial match began
					stringLength = stringLength - (letters - 1) - endIndex + 1;
					letters = 1;
					endIndex = 0;
					firstNumberFound = false;
				}
			}
		} while (stringLength < formattedResult.length());

		if (!found) {
			int[] ret = {-1, -1};
			return ret;
		}

		int[] positions = {startIndex, endIndex};
		return positions;
	}
	/**
	 * Returns the phone number formatted in the given format.
	 * Numbers that can't be formatted are returned with invalid characters removed.
	 * @param phoneNumber
	 * @param format
	 * @return
	 */
	public static String getFormattedNumber(String phoneNumber, FORMAT format) {
		// Only the enum's single constant formats; a null format goes to the else branch and
		// returns the text unchanged.
		String formatted = phoneNumber;
		if (TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber;
		}

		StringBuilder result = new StringBuilder();
		Editable input = new SpannableStringBuilder(phoneNumber);

		if (format == FORMAT.US_VERIZON) {
			int i = 0;
			// i advances only when a character is kept, because delete shifts the next character
			// into position i.
			while (i < input.length()) {
				char c = input.charAt(i);

				if (!isPhoneNumberValidChar(c)) {
					input.delete(i, i + 1);
				} else {
					i += 1;
				}
			}
			phoneNumber = input.toString();

			int len = phoneNumber.length();
			// && binds tighter than ||. Over-long input is returned stripped but unformatted:
			// 22345678901 (11 characters, no leading 1) stays as is, while 15551234567 and
			// +15551234567 go on.
			if (len == 0 || (len > 10 && !phoneNumber.startsWith("1") && !phoneNumber.startsWith("+1")) || len > 11
					&& !phoneNumber.startsWith("+1") || len > 12) {
				input.clear();
				input.append(phoneNumber);
				formatted = phoneNumber;

				return formatted;
			}

			int index = 0;
			// A leading 1 becomes "1 " and skips one character; a leading +1 becomes "+1 " and
			// skips two.
			if (len > 10 && phoneNumber.startsWith("1")) {
				result.append("" + "1 ");
				index += 1;
			}
			if (len > 10 && phoneNumber.startsWith("+1")) {
				result.append("" + "+1 ");
				index += 1;
				index += 1;
			}
			// A dash follows a group only when more than three characters remain, so 5551234567
			// gives 555-123-4567, 5551234 gives 555-1234 and 555 stays 555.
			if (len - index > 3) {
				int end = index + 3;
				result.append(phoneNumber.substring(index, end) + "-");
				index = end;
			}
			if (len - index > 3) {
				int end = index + 3;
				result.append(phoneNumber.substring(index, end) + "-");
				index = end;
			}

			if (len > index) {
				result.append(phoneNumber.substring(index));
			}

			input.clear();
			input.append(result.toString());

			formatted = result.toString();
		} else {
			Log.add(TAG, ": getFormattedNumber: not formatting= using a different format than the US VERIZON format");
			result.append(phoneNumber);
		}

		return formatted;
	}

	/**
	 * Unlike the calls variant, this removes +1 and +, so "+1 (555) 123-4567" becomes
	 * +15551234567, then 5551234567, and finally 555-123-4567.
	 */
	public static String getFormattedNumberStripped(String phoneNumber) {
		String input = phoneNumber;

		if (TextUtils.isEmpty(input)) {
			return phoneNumber;
		}

		input = removeFormattedChar(phoneNumber);
		if (patternAlpha.matcher(input).matches() || input.length() < 10) {
			return input;
		}

		input = input.replace("+1", "");
		input = input.replace("+", "");
		input = input.replace(" ", "");

		String formattedNumber = NumberUtils.getFormattedNumber(input, FORMAT.US_VERIZON);
		if (formattedNumber == null) {
			return input;
		}

		formattedNumber = formattedNumber.replace("%23", "#");

		return formattedNumber;
	}

	/**
     * Formats a number string for the initiation of a call. This method does not format short-code numbers (ignoring
     * #, * etc. dialback strings, as well as internal alias URIs for SIP providers
     * @param phoneNumber - The phone number to format
     * @return A string containing a formatted phone number
     */
    public static String getFormattedPhoneNumberForCalls(String phoneNumber) {
        // Keeps a leading +1: +15551234567 becomes "+1 555-123-4567". Any exception returns the
        // stripped input.
        String input = phoneNumber;

        if (TextUtils.isEmpty(input)) {
            return phoneNumber;
        }

        try {
			input = removeFormattedChar(phoneNumber);
            if (patternAlpha.matcher(input).matches() || input.length() < 10) {
                return input;
            }

            String formattedNumber = NumberUtils.getFormattedNumber(input, FORMAT.US_VERIZON);
            if (formattedNumber == null) {
                return input;
            }

            input = formattedNumber;
            return input;
        } catch (Exception ex) {
            return input;
        }
    }

	/**
	 * normalizeNumber adds +1 to 10 characters or + to 11, and both are then removed. For example,
	 * 15551234567 becomes +15551234567, then 5551234567, and is formatted as 555-123-4567. There
	 * is no try/catch.
	 */
	public static String getFormattedPhoneNumberForSearch(String phoneNumber) {
		String input = phoneNumber;

		if (TextUtils.isEmpty(input)) {
			return phoneNumber;
		}

		input = removeFormattedChar(phoneNumber);
		if (patternAlpha.matcher(input).matches() || input.length() < 10) {
			return input;
		}

		input = normalizeNumber(input);
		input = input.replace("+1", "");
		input = input.replace("+", "");

		return NumberUtils.getFormattedNumber(input, FORMAT.US_VERIZON);
	}

	/**
     * Gets the formatted number for UX display in-app.
     * @param phoneNumber
     * @return
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getFormattedPhoneNumberForUx(String phoneNumber) {
        // An 11-character number starting with 1 loses the 1, and a 12-character one loses +1 and
        // +, so 15551234567 shows as 555-123-4567. An empty result or an exception returns the
        // original, unstripped text.
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

		String input = phoneNumber;

		input = removeFormattedChar(phoneNumber);

        try {
            if (patternAlpha.matcher(input).matches() || input.length() < 10) {
                return input;
            } else if (input.length() == 11  &&  input.charAt(0) == '1') {
				input = input.substring(1);
			} else if (input.length() == 12) {
				input = input.replace("+1", "");
				input = input.replace("+", "");
            }


            String formattedNumber = NumberUtils.getFormattedNumber(input, FORMAT.US_VERIZON);

            if (TextUtils.isEmpty(formattedNumber)) {
                return phoneNumber;
            }

            return formattedNumber;
        } catch (Exception ex) {
            return phoneNumber;
        }
    }

	/**
	 * Builds a glob-style pattern: input "23" gives *[abcABC2][defDEF3]* and empty input gives **.
	 * Any non-digit returns null. Non-ASCII digits pass isDigit but match no branch, so they add
	 * nothing.
	 */
	public static String getT9GlobSearch(String input) {
		Log.add(TAG, ": getT9GlobSearch: search=" + input);

		StringBuilder regex = new StringBuilder();
		regex.append("*");
		for (char c : input.toCharArray()) {
			if (Character.isDigit(c)) {
				String charString = "";
				if (c == '1') {
					charString = "[1]";
				} else if (c == '2') {
					charString = "[abcABC2]";
				} else if (c == '3') {
					charString = "[defDEF3]";
				} else if (c == '4') {
					charString = "[ghiGHI4]";
				} else if (c == '5') {
					charString = "[jklJKL5]";
				} else if (c == '6') {
					charString = "[mnoMNO6]";
				} else if (c == '7') {
					charString = "[pqrsPQRS7]";
				} else if (c == '8') {
					charString = "[tuvTUV8]";
				} else if (c == '9') {
					charString = "[wxyzWXYZ9]";
				} else if (c == '0') {
					charString = "[0]";
				}

				regex.append(charString);
			} else {
				// Only digits are supported
				return null;
			}
		}
		regex.append("*");

		Log.add(TAG, ": getT9GlobSearch: GLOB=" + regex.toString());
		return regex.toString();
	}

	/**
	 * Unlike the glob variant, non-digits are kept as case-insensitive classes, and each digit may
	 * follow one whitespace character: input "2a" gives .*(\s?[abcABC2][aA]).*.
	 */
	public static String getT9RegexSearch(String input) {
        Log.add(TAG, ": getT9RegexSearch: search=" + input);

        StringBuilder regex = new StringBuilder();
        regex.append("" + ".*(");
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
				regex.append("" + "\\s?");

                String charString = "";
                if (c == '1') {
                    charString = "[1]";
                } else if (c == '2') {
                    charString = "[abcABC2]";
                } else if (c == '3') {
                    charString = "[defDEF3]";
                } else if (c == '4') {
                    charString = "[ghiGHI4]";
                } else if (c == '5') {
                    charString = "[jklJKL5]";
                } else if (c == '6') {
                    charString = "[mnoMNO6]";
                } else if (c == '7') {
                    charString = "[pqrsPQRS7]";
                } else if (c == '8') {
                    charString = "[tuvTUV8]";
                } else if (c == '9') {
                    charString = "[wxyzWXYZ9]";
                } else if (c == '0') {
                    charString = "[0]";
				}

				regex.append(charString);
			} else {
				regex.append("" + "[");
				regex.append(String.valueOf(c).toLowerCase());
				regex.append(String.valueOf(c).toUpperCase());
				regex.append("" + "]");
			}
		}
		regex.append(")" + ".*");

        Log.add(TAG, ": getT9RegexSearch: regex=" + regex.toString());
        return regex.toString();
    }

    /**
     * Gets the username part of a SIP URI.
     *
     * @param sipUri The SIP URI from which to get the username
     * @param unknownName Returned when the URI has no sip:, tel: or sips: scheme
     * @return The username part of the SIP URI
     */
    public static String getUsernameFromSIPURI(String sipUri, String unknownName) {
        // Schemes are tried in the order sip:, tel:, sips:. The name ends at the first @, else the
        // first ;, else the end of the string, so sip:user@host gives "User". unknownName is
        // returned only when no scheme is found, and an empty name returns "".
        String defaultName = unknownName;
        String name = null;
        String startWith = "sip:";

        int startIndex = sipUri.indexOf("sip:");
        if (startIndex < 0) {
            startIndex = sipUri.indexOf("tel:");
            startWith = "tel:";
        }
        if (startIndex < 0) {
            startIndex = sipUri.indexOf("sips:");
            startWith = "sips:";
        }
        if (startIndex >= 0) {
            startIndex += startWith.length();
            int nameEndIndex = sipUri.indexOf("@");
            if (nameEndIndex < 0) {
                nameEndIndex = sipUri.indexOf(";");
            }
            if (nameEndIndex == -1) {
                name = sipUri.substring(startIndex);
            } else {
                name = sipUri.substring(startIndex, nameEndIndex);
            }
        }

        if ((name != null) && (name.length() > 0)) {
            // always upper case first char.
            String first = name.substring(0, 1).toUpperCase();
            String last = name.substring(1);
            name = first + last;
            return name;
        } else if (name != null) {
            return name;
        } else {
            return defaultName;
        }
    }

	/**
	 * Uses exact string equality, so a formatted or prefixed form of the code does not match.
	 */
	public static boolean isEmergencyCall(String phoneNumber) {
        if(phoneNumber != null && VerizonFACHelper.getEmergencyCallCode().equals(phoneNumber)) {
            return true;
        }
        else {
            return false;
        }
    }

	/**
	 * True whenever no ASCII letter appears, so "+1 (555)" and "#*" pass. A null argument throws.
	 */
	public static boolean isOnlyDigits(String phoneNumber) {
		return !patternAlpha.matcher(phoneNumber).matches();
	}

	/**
	 * Unlike isPhoneNumberValidChar, this rejects ',' and ';'. Empty input gives true.
	 */
	public static boolean isPhoneNumber(String number) {
        for (int i = 0, len = number.length(); i < len; i++) {
            char c = number.charAt(i);
            // allow digits, ' ', '-', '(', ')', '.', '+', '#' and '*'
            if (c < '0' || c > '9') {
                if (c != ' ' && c != '-' && c != '(' && c != ')' && c != '.' && c != '+'
                        && c != '#' && c != '*') {
                    return false;
                }
            }
        }
        return true;
    }

	/**
	 * This is the character set getFormattedNumber keeps; all other characters are deleted.
	 */
	public static boolean isPhoneNumberValidChar(char c) {
		return Character.isDigit(c) || c == '#' || c == '*'  ||  c == ','  ||  c == ';'  || c == '+';
	}

	/**
	 * Comparison is case-insensitive but exact, so surrounding whitespace prevents a match.
	 */
	public static boolean isUnknownNumber(String number) {
		return (number == null || number.equals("") ||
				number.equalsIgnoreCase("restricted") ||
				number.equalsIgnoreCase("unknown") ||
				number.equalsIgnoreCase("anonymous") ||
				number.equalsIgnoreCase("unavailable") ||
				number.equalsIgnoreCase("blocked"));
	}

	/**
	 * Strips spaces, parentheses and dashes, but not dots. For example, "(555) 123-4567" becomes
	 * 5551234567 and then +15551234567, and 15551234567 becomes +15551234567.
	 */
	public static String normalizeNumber(String number) {
		if(null == number) return null;

		if (patternAlpha.matcher(number).matches()) {
			return number;
		}

		String normalizedNumber = number.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");

		// numbers with both pause (,) and wait (;) digits are left as they are
		if(normalizedNumber.contains(";") && normalizedNumber.contains(",")) {
			// don't strip anything from the number
		}
        // below logic assumes the user is in the US, will need to change this if we ever want to support other countries
		else if(normalizedNumber.length() == 10 && !normalizedNumber.startsWith("+1")) {
			normalizedNumber = "+1" + normalizedNumber;
		}
		else if(normalizedNumber.length() == 11 && !normalizedNumber.startsWith("+")) {
			normalizedNumber = "+" + normalizedNumber;
		}

		return normalizedNumber;
	}

	/**
	 * Collects independent MatchResult snapshots of PHONE_PATTERN. Group 1 is the country code, 3
	 * the area code, 5 and 6 the main parts and 7 an extension. Any run of three digits followed
	 * by two to four more matches. Empty or null text gives an empty list.
	 */
	public static Iterable<MatchResult> parsePhoneNumberFromText(String text) {
		List<MatchResult> result = new ArrayList<>();
		if (!TextUtils.isEmpty(text)) {
			Matcher matcher = PHONE_PATTERN.matcher(text);
			while (matcher.find()) {
				result.add(matcher.toMatchResult());
			}
		}
		return result;
	}

	/**
	 * Removes only dashes, parentheses and spaces, so '+', '.', '#' and '*' survive.
	 */
	private static String removeFormattedChar(String info) {
		if (TextUtils.isEmpty(info)) {
			return info;
		}

		info = info.replace("-", "");
		info = info.replace("(", "");
		info = info.replace(")", "");
		info = info.replace(" ", "");

		return info;
	}

    public static enum FORMAT {
        US_VERIZON;
    }
}
