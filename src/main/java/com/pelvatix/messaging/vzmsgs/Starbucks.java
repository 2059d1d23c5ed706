/*
 * A provider contract and an in-memory record for stored card messages that carry balances, a card
 * number and PIN, a redeem code and image URIs. fromCursorCurrentPosition copies one cursor row
 * into a new instance, field by field. isSentMessage and isRecvdMessage test msgBox against
 * MSGBOX_SENT and MSGBOX_RECEIVED. isUpdateRequired judges from lastUpdate whether the card data
 * is older than five minutes.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class Starbucks implements BaseColumns {

    public static final String TABLE_NAME = "starBucks";

    public static final String _MSGID = "msgId";

    public static final String _SERVER_MSGID = "messageId";

    public static final String _ORIGINAL_BALANCE = "origBalanace";

    /**
     * The remaining-balance column is named "redeem". It is separate from the "redeemCode" column
     * of _REEDEEM_CODE.
     */
    public static final String _REMAINING_BALANCE = "redeem";

    public static final String _TEXT = "msgText";

    public static final String _THREAD_ID = "threadId";

    public static final String _CARD_NUM = "cardNum";

    public static final String _CARD_PIN = "cardPin";

    public static final String _ARTWORK_URI = "artWorkUri";

    public static final String _DATE = "date";

    public static final String _LAST_UPDATE_TIME = "lastUpdate";

    public static final String _REEDEEM_CODE = "redeemCode";

    /**
     * Type <i>the address</i>.
     */
    public static final String _ADDRESS = "address";

    /**
     * Type <i>Type of message i.e sent/received</i>.
     */
    public static final String _MSG_BOX = "msgbox";

    /**
     * Type <i>Recipient message</i>.
     */
    public static final String _RECIPIENT_MSG = "recpMsg";

    /**
     * Type <i>Barcode image uri</i>.
     */
    public static final String _BARIMAGE_URI = "barcodeUri";

    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/" + TABLE_NAME);

    /**
     * The table URI with a "/msg" path segment appended.
     */
    public static final Uri CONTENT_URI_MSG = Uri.parse("content://bvolte.v4b.vma/" + TABLE_NAME + "/msg");

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory .
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/starBucks";

    /**
     * Stored in msgBox. Any other value makes both isSentMessage and isRecvdMessage false.
     */
    public static final int MSGBOX_SENT = 1;

    public static final int MSGBOX_RECEIVED = 2;

    public long msgId;

    public long threadId;

    public int msgBox;// type of msg i.e send or recvd

    public String artWorkUrl;

    public String barCodeUrl;

    public String msgText;

    public String address;

    public long date;

    public long serverMsgId;

    /**
     * Milliseconds since the epoch. isUpdateRequired treats 0 as never updated.
     */
    public long lastUpdate; // last update time for card

    public String redeemCode;

    public double remaining_bal;

    public double original_bal;

    public String cardNum;

    public String cardPin;

    public String recpMsg;

    /* Database column id */
    public int dbId;

    /**
     * The caller must have moved the cursor onto a valid row. Every column read here must be in
     * the cursor's projection, because getColumnIndex returns -1 for a missing column.
     */
    public static Starbucks fromCursorCurrentPosition(android.database.Cursor cursor) {
        Starbucks sb = new Starbucks();
        // dbId holds the provider's _ID row id, which is separate from msgId and serverMsgId.
        sb.dbId = cursor.getInt(cursor.getColumnIndex(_ID));
        sb.msgId = cursor.getLong(cursor.getColumnIndex(_MSGID));
        sb.threadId = cursor.getLong(cursor.getColumnIndex(_THREAD_ID));
        sb.msgBox = cursor.getInt(cursor.getColumnIndex(_MSG_BOX));

        sb.msgText = cursor.getString(cursor.getColumnIndex(_TEXT));
        sb.artWorkUrl = cursor.getString(cursor.getColumnIndex(_ARTWORK_URI));
        sb.barCodeUrl = cursor.getString(cursor.getColumnIndex(_BARIMAGE_URI));
        sb.address = cursor.getString(cursor.getColumnIndex(_ADDRESS));
        sb.date = cursor.getLong(cursor.getColumnIndex(_DATE));
        sb.serverMsgId = cursor.getLong(cursor.getColumnIndex(_SERVER_MSGID));

        sb.remaining_bal = cursor.getDouble(cursor.getColumnIndex(_REMAINING_BALANCE));
        sb.original_bal = cursor.getDouble(cursor.getColumnIndex(_ORIGINAL_BALANCE));
        sb.lastUpdate = cursor.getLong(cursor.getColumnIndex(_LAST_UPDATE_TIME));
        sb.cardNum = cursor.getString(cursor.getColumnIndex(_CARD_NUM));
        sb.cardPin = cursor.getString(cursor.getColumnIndex(_CARD_PIN));
        sb.recpMsg = cursor.getString(cursor.getColumnIndex(_RECIPIENT_MSG));
        sb.redeemCode = cursor.getString(cursor.getColumnIndex(_REEDEEM_CODE));

        return sb;
    }

    public boolean isSentMessage() {
        return msgBox == MSGBOX_SENT;
    }

    public boolean isRecvdMessage() {
        return msgBox == MSGBOX_RECEIVED;
    }

    /**
     * Returns true when lastUpdate is 0 or more than 300000 ms old. An update 200000 ms ago gives
     * false, exactly 300000 ms gives false, and 300001 ms gives true. A lastUpdate in the future
     * gives a negative difference and false.
     */
    public boolean isUpdateRequired() {
        // check if it was more recent than last five minutes
        if (lastUpdate == 0)
            return true;

        return ((System.currentTimeMillis() - lastUpdate) > (5 * 60 * 1000));
    }

    /**
     * Writes the fields on one line in field order. original_bal is not included.
     */
    @Override
    public String toString() {
        return "Starbucks [msgId=" + msgId + ", threadId=" + threadId + ", msgBox=" + msgBox
                + ", artWorkUrl=" + artWorkUrl + ", barCodeUrl=" + barCodeUrl + ", msgText="
                + msgText + ", address=" + address + ", date=" + date + ", serverMsgId="
                + serverMsgId + ", lastUpdate=" + lastUpdate + ", remaining_bal=" + remaining_bal
                + ", cardNum=" + cardNum + ", cardPin=" + cardPin + ", recpMsg=" + recpMsg
                + ", redeemCode=" + redeemCode + ", dbId=" + dbId + "]";
    }

}
