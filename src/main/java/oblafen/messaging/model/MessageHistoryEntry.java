/*
 * Summarises one conversation for a history list. It builds the name to show from the subject or
 * from the contact phone entries, and setSearch records which characters of that same name match a
 * search string. The four index fields hold two start/end ranges into the shown text, with -1
 * meaning no range. Both the name and the ranges depend on how many entries exist and in what
 * order, so entries must be added before setSearch runs.
 */
package oblafen.messaging.model;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.nexosmodel.R;
import com.meldevo.utils.MessagingUtils;
import com.meldevo.utils.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;

import oblafen.contacts.ContactPhoneEntry;

public class MessageHistoryEntry implements Serializable {

    public enum FILTER_TYPE {ALL, UNREAD, GROUPS};

    public long conversationId = -1;
    public String lastMsg;
    public String iconUri;
    public boolean isChatbot;
    public long date;
    public long millisStartOfDay;
    public String subject;
    public int unreadCount;

    public FILTER_TYPE filterType;

    /**
     * First highlight range into the shown name. The start comes from indexOf and the end is start
     * plus search length, so the end is exclusive; -1 means none.
     */
    public int firstStartIndexInName = -1;
    public int firstEndIndexInName = -1;
    /**
     * Second highlight range: with two contacts it points into the second name of the combined
     * text, and with three or more it covers the "N more" suffix.
     */
    public int secondStartIndexInName = -1;
    public int secondEndIndexInName = -1;

    /**
     * Order matters: entry 0 is the name shown first and the one searched for the first range.
     */
    private ArrayList<ContactPhoneEntry> contactPhoneEntryList = new ArrayList<>();

    public void addContactPhoneEntryToList(ContactPhoneEntry contactPhoneEntry) {
        contactPhoneEntryList.add(contactPhoneEntry);
    }

    public ArrayList<ContactPhoneEntry> getContactPhoneEntryToList() {
        return contactPhoneEntryList;
    }
    /**
     * Picks the name in this order: a non-empty subject, then the entries by count (one name, the
     * combined pair, or "first, N more"), then the unknown string when there are no entries. For
     * example, four entries with Ann first give "Ann, 3 more".
     */
    public String getMessageHistoryDisplayName(Context context) {
        if (!TextUtils.isEmpty(subject)) {
            return subject;
        } else if (contactPhoneEntryList != null && contactPhoneEntryList.size() > 0) {
            if (contactPhoneEntryList.size() == 1) {
                return contactPhoneEntryList.get(0).getDisplayNameToShow();
            } else if (contactPhoneEntryList.size() == 2) {
                return MessagingUtils.getGroupTopBarDualName(contactPhoneEntryList.get(0).getDisplayNameToShow(), contactPhoneEntryList.get(1).getDisplayNameToShow());
            } else if (contactPhoneEntryList.size() >= 3) {
                return contactPhoneEntryList.get(0).getDisplayNameToShow() + ", " + (contactPhoneEntryList.size() - 1) + " more";
            } else {
                return context.getString(R.string.message_history_group_message_default);
            }
        } else {
            return context.getString(R.string.message_history_unknown);
        }
    }

    /**
     * Returns true as soon as any entry has a contactId of zero or more; an empty list gives
     * false.
     */
    public boolean hasKnownContact() {
        if (contactPhoneEntryList != null) {
            for (ContactPhoneEntry contactPhoneEntry : contactPhoneEntryList) {
                if (contactPhoneEntry.contactId >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts entries only, so a conversation that has a subject but just one entry is not a group.
     */
    public boolean isGroupConversation() {
        return contactPhoneEntryList.size() > 1;
    }


    /**
     * Splits by the same cases as getMessageHistoryDisplayName, so the ranges match the text it
     * shows. Indices are not cleared first, so a branch that sets only some of them leaves the
     * rest from an earlier call.
     */
    public void setSearch(Context context, String search) {
        if (TextUtils.isEmpty(search) || context == null) {
            return;
        }
        // A subject is shown instead of names, so the whole subject is marked whatever the search
        // text is.
        if (!TextUtils.isEmpty(subject)) {
            firstStartIndexInName = 0;
            firstEndIndexInName = subject.length();
            return;
        }

        if (contactPhoneEntryList == null || contactPhoneEntryList.size() <= 0) {
            return;
        }

        if (contactPhoneEntryList.size() == 1) {
            handleSetSearchOneContact(search);
        } else if (contactPhoneEntryList.size() == 2) {
            handleSetSearchTwoContacts(search);
        } else if (contactPhoneEntryList.size() >= 3) {
            handleSetSearchMultipleContacts(search);
        } else {
            firstStartIndexInName = 0;
            firstEndIndexInName = context.getString(R.string.message_history_group_message_default).length();
            secondStartIndexInName = -1;
            secondEndIndexInName = -1;
        }
    }

    private void handleSetSearchTwoContacts(String search) {
        ContactPhoneEntry contactPhoneEntry1 = contactPhoneEntryList.get(0);
        ContactPhoneEntry contactPhoneEntry2 = contactPhoneEntryList.get(1);

        String initialText = MessagingUtils.getGroupTopBarDualName(contactPhoneEntry1.getDisplayNameToShow(), contactPhoneEntry2.getDisplayNameToShow());
        String shortenString1 = MessagingUtils.getShortenNameNoComma(contactPhoneEntry1.getDisplayNameToShow());
        String shortenString2 = MessagingUtils.getShortenNameNoComma(contactPhoneEntry2.getDisplayNameToShow());

        // The shown pair uses shortened names, so a match is kept only where it falls inside the
        // shortened first name.
        if (!TextUtils.isEmpty(shortenString1)) {
            if (TextUtils.equals(contactPhoneEntry1.getDisplayNameToShow(), contactPhoneEntry1.displayName)) {
                // Matches ignoring case in the full display name. With a 4-character shortened
                // form, "xan" in "Alexander" gives start 2 and end 5, capped to 4; "der" gives
                // start 6, which lies past the shortened form, so it becomes -1.
                firstStartIndexInName = contactPhoneEntry1.displayName.toLowerCase().indexOf(search.toLowerCase());
                if (firstStartIndexInName >= shortenString1.length()) {
                    firstStartIndexInName = -1;
                } else if (firstStartIndexInName >= 0) {
                    firstEndIndexInName =
                            (firstStartIndexInName + search.toLowerCase().length()) > shortenString1.length() ? shortenString1.length() :
                                    firstStartIndexInName + search.toLowerCase().length();
                }
            } else {
                // When the shown text is not the display name, the match is made in
                // normalizedNumber; the helper returns the start at [0] and the end at [1].
                int indexesArray[] = NumberUtils.findSearchIndexesInNumber(search, contactPhoneEntry1.normalizedNumber);
                firstStartIndexInName = indexesArray[0];
                firstEndIndexInName = indexesArray[1];
            }
        }
        if (!TextUtils.isEmpty(shortenString2)) {
            if (TextUtils.equals(contactPhoneEntry2.getDisplayNameToShow(), contactPhoneEntry2.displayName)) {
                secondStartIndexInName = contactPhoneEntry2.displayName.toLowerCase().indexOf(search.toLowerCase());
                // No match leaves the second start at -1 and the second end as it was.
                if (secondStartIndexInName < 0) {
                    return;
                }
                // Shifts past the shortened first name plus two characters so the index points
                // into the combined text; a 4-character first name and a match at 1 give 7.
                secondStartIndexInName = secondStartIndexInName + shortenString1.length() + 2;
                if (secondStartIndexInName >= initialText.length()) {
                    secondStartIndexInName = -1;
                    return;
                }
                if ((secondStartIndexInName + search.toLowerCase().length()) > initialText.length()) {
                    secondEndIndexInName = initialText.length();
                } else {
                    secondEndIndexInName = secondStartIndexInName + search.toLowerCase().length();
                }
            } else {
                int indexesArray[] = NumberUtils.findSearchIndexesInNumber(search, contactPhoneEntry2.normalizedNumber);
                // A number with no match clears both second indices.
                if (indexesArray[0] < 0) {
                    secondStartIndexInName = -1;
                    secondEndIndexInName = -1;
                    return;
                }
                secondStartIndexInName = indexesArray[0] + shortenString1.length() + 2;
                secondEndIndexInName = indexesArray[1] + shortenString1.length() + 2;
            }
        }
    }

    private void handleSetSearchOneContact(String search) {
        if (contactPhoneEntryList.get(0) != null) {
            ContactPhoneEntry contactPhoneEntry1 = contactPhoneEntryList.get(0);
            if (TextUtils.equals(contactPhoneEntry1.getDisplayNameToShow(), contactPhoneEntry1.displayName)) {
                firstStartIndexInName = contactPhoneEntry1.displayName.toLowerCase().indexOf(search.toLowerCase());
                // With displayName "Maria" and search "ri", start is 2 and end is 4; with no match
                // the start is -1.
                firstEndIndexInName = firstStartIndexInName + search.toLowerCase().length();
            } else {
                int indexesArray[] = NumberUtils.findSearchIndexesInNumber(search, contactPhoneEntry1.normalizedNumber);
                firstStartIndexInName = indexesArray[0];
                firstEndIndexInName = indexesArray[1];
            }
        }
    }

    private void handleSetSearchMultipleContacts(String search) {
        ContactPhoneEntry contactPhoneEntry1 = contactPhoneEntryList.get(0);
        // Same text as the three-or-more display name, such as "Ann, 3 more", used to place the
        // second range.
        String initialText = contactPhoneEntry1.getDisplayNameToShow() + ", " + (contactPhoneEntryList.size() - 1) + " more";
        if (TextUtils.equals(contactPhoneEntry1.getDisplayNameToShow(), contactPhoneEntry1.displayName)) {
            firstStartIndexInName = contactPhoneEntry1.displayName.toLowerCase().indexOf(search.toLowerCase());
            firstEndIndexInName = firstStartIndexInName + search.toLowerCase().length();
        } else {
            int indexesArray[] = NumberUtils.findSearchIndexesInNumber(search, contactPhoneEntry1.normalizedNumber);
            firstStartIndexInName = indexesArray[0];
            firstEndIndexInName = indexesArray[1];
        }
        for (ContactPhoneEntry contactPhoneEntry : contactPhoneEntryList) {
            // Visits only the entries after the first, by indexOf position; the first match found
            // ends the loop.
            if (contactPhoneEntry != null && contactPhoneEntryList.indexOf(contactPhoneEntry) > 0) {
                if (TextUtils.equals(contactPhoneEntry.getDisplayNameToShow(), contactPhoneEntry.displayName)) {
                    secondStartIndexInName = contactPhoneEntry.displayName.toLowerCase().indexOf(search.toLowerCase());
                } else {
                    int indexesArray[] = NumberUtils.findSearchIndexesInNumber(search, contactPhoneEntry.normalizedNumber);
                    secondStartIndexInName = indexesArray[0];
                    secondEndIndexInName = secondStartIndexInName + indexesArray[1];
                }
                if (secondStartIndexInName >= 0) {
                    // A match in any hidden participant marks the "N more" suffix: for "Ann, 3
                    // more" that is start 5 and end 11.
                    secondStartIndexInName = initialText.indexOf((contactPhoneEntryList.size() - 1) + " more");
                    secondEndIndexInName = initialText.length();
                    break;
                }
            }
        }
    }
}
