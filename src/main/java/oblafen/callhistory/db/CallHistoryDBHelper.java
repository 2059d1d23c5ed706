/*
 * Maps an Android contacts phone-type code to a short English label, using a chain of equality
 * checks against the ContactsContract.CommonDataKinds.Phone constants.
 */
package oblafen.callhistory.db;

import android.provider.ContactsContract;

public class CallHistoryDBHelper {

    /**
     * Checks the code against each listed Phone.TYPE_* constant in turn and returns the first
     * match; for example, TYPE_WORK_MOBILE gives "Work Mobile". The native call-log handler uses
     * this as a fallback when a call row has no cached label, so the strings here end up in the
     * entries it builds.
     */
    public static String getTypeStringFromInt(int type) {
        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT) {
            return "Assistant";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK) {
            return "Callback";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CAR) {
            return "Car";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN) {
            return "Company";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {
            return "Fax Home";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
            return "Fax Work";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
            return "Home";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_ISDN) {
            return "ISDN";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
            return "Company Main";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MMS) {
            return "MMS";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
            return "Mobile";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
            return "Other";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX) {
            return "Other Fax";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_PAGER) {
            return "Pager";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_RADIO) {
            return "Radio";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_TELEX) {
            return "Telex";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD) {
            return "TTY";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
            return "Work";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
            return "Work Mobile";
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER) {
            return "Work Pager";
        }
        // TYPE_CUSTOM and any code not listed above fall through to null, so callers must cope
        // with a null label.
        return null;
    }

}
