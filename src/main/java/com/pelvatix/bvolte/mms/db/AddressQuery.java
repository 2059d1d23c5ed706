/*
 * Reads rows of the address table through the inherited MessageDbHandler query methods. getQuery
 * looks up a single row when an address string is supplied, and scans every row otherwise.
 * runQuery and startQuery wrap that string in an Args holder before handing it to the superclass.
 */
package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class AddressQuery extends MessageDbHandler {

    /**
     * Column indices for cursors from these queries. They follow the order of COLS.
     */
    public static final int ROW_ID = 0;

    public static final int ADDRESS = 1;

    private static final String[] COLS = new String[] {
        "_id", "address"    // ROW_ID, ADDRESS
    };

    private static final String ALL_ADDRESSES_QUERY = "SELECT " + getColumnList(COLS, false) + " FROM address";

    private static final String ADDRESS_QUERY = ALL_ADDRESSES_QUERY + " WHERE _id = ?";

    private static class Args {

        private final String address;

        public Args(String address) {
            this.address = address;
        }
    }

    public AddressQuery(Context context) {
        super(context);
    }

    public AddressQuery(Context context, MessageDbListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean getLoading(SQLiteDatabase sqldb, QueryArgs args) {
        // Address queries never report a loading state, whereas MediaQuery asks the message store.
        return false;
    }

    @Override
    protected Query getQuery(QueryArgs args) {

        Args addrArgs = (Args) args.args;
        String address = addrArgs.address;
        String[] qargs;
        String query;
        // A non-null string is bound against _id. Null selects every row and binds no arguments.
        if (address != null) {
            query = ADDRESS_QUERY;
            qargs = new String[] {
                address
            };
        } else {
            query = ALL_ADDRESSES_QUERY;
            qargs = null;
        }
        // Passes -1 where MediaQuery passes the caller's thread id.
        return new Query(query, qargs, -1, false);
    }

    public Cursor runQuery(String address, int queryId) {
        return runQuery(new QueryArgs(new Args(address), queryId));
    }

    public void startQuery(int token, Object cookie, String address, int queryId) {
        startQuery(token, cookie, new Args(address), queryId);
    }

}
