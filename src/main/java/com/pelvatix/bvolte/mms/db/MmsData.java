package com.pelvatix.bvolte.mms.db;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.pelvatix.bvolte.mms.pdu.PduPersister;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class MmsData {
	private static final Integer zero = 0;
	private static final Integer one = 1;
	private static final Integer yes = 128;
	private static final Integer no = 129;
	private static final HashSet<String> nonHeaders;
	public final long rowId, nativeId, threadId, time;
	public final int type, mbox, status, readStatus, size;
	public final boolean deliveryReport, readReport, locked, read, seen, error;
	public final String subject, mid, xid, contentLoc, headers;
	public final PduBody pduBody;
	public final Collection<MessageAddress> addrs;
	
	static {
		nonHeaders = new HashSet<String>();
		nonHeaders.add("_id");
		nonHeaders.add("m_type");
		nonHeaders.add("msg_box");
		nonHeaders.add("m_id");
		nonHeaders.add("tr_id");
		nonHeaders.add("ct_l");
		nonHeaders.add("st");
		nonHeaders.add("read_status");
		nonHeaders.add("d_rpt");
		nonHeaders.add("rr");
		nonHeaders.add("locked");
		nonHeaders.add("read");
		nonHeaders.add("seen");
		nonHeaders.add("m_size");
		nonHeaders.add("date");
		nonHeaders.add("thread_id");
		nonHeaders.add("sub");
		nonHeaders.add("sub_cs");
	}
	
	public MmsData(long rowId, long nativeId, long threadId, long nativeThreadId, Collection<MessageAddress> addrs, long time, boolean failed, Cursor cursor) {
		this(rowId, nativeId, threadId, nativeThreadId, time, addrs, null, getContentValues(cursor), new PduBody(), failed);
	}

	public MmsData(long rowId, long nativeId, long threadId, long nativeThreadId, Collection<MessageAddress> addrs, long time,
			int type, String subject, int mbox, String mid, String xid,
			String contentLoc, int status, int readStatus, boolean deliveryReport,
			boolean readReport, boolean locked, boolean read, boolean seen,
			int size, boolean error, String headers, PduBody pduBody) {
		this.rowId = rowId;
		this.nativeId = nativeId;
		this.threadId = threadId;
		this.nativeThreadId = nativeThreadId;
		this.addrs = addrs;
		this.time = time;
		this.type = type;
		this.subject = subject;
		this.mbox = mbox;
		this.mid = mid;
		this.xid = xid;
		this.contentLoc = contentLoc;
		this.status = status;
		this.readStatus = readStatus;
		this.deliveryReport = deliveryReport;
		this.readReport = readReport;
		this.locked = locked;
		this.read = read;
		this.seen = seen;
		this.size = size;
		this.error = error;
		this.headers = headers;
		this.pduBody = pduBody;
	}

	public MmsData(long nativeId, long threadId, long nativeThreadId, long time, Collection<MessageAddress> addrs, MessageStatus msgStatus,
			ContentValues data, PduBody pduBody, boolean failed) {
		this(0, nativeId, threadId, nativeThreadId, time, addrs, msgStatus, data, pduBody, failed);
	}

	private MmsData(long rowId, long nativeId, long threadId, long nativeThreadId, long time, Collection<MessageAddress> addrs, MessageStatus msgStatus,
			ContentValues data, PduBody pduBody, boolean failed) {
		this.rowId = rowId;
		this.nativeId = nativeId;
		this.threadId = threadId;
		this.nativeThreadId = nativeThreadId;
		this.time = time;
		this.addrs = addrs;
		this.pduBody = pduBody;

		this.msgStatus = msgStatus;
		String subject = data.getAsString("sub");
		if (subject != null && subject.length() != 0) {
			int cs = toInt(data.getAsString("sub_cs"));
			EncodedStringValue value = new EncodedStringValue(cs,
				PduPersister.getBytes(subject));
			this.subject = value.getString();
		} else {
			this.subject = null;
		}
		type = toInt(data.getAsString("m_type"));
		mbox = toInt(data.getAsString("msg_box"));
		mid = data.getAsString("m_id");
		xid = data.getAsString("tr_id");
		contentLoc = data.getAsString("ct_l");
		status = toInt(data.getAsString("st"));
		readStatus = toInt(data.getAsString("read_status"));
		deliveryReport = toInt(data.getAsString("d_rpt")) == 128;
		readReport = toInt(data.getAsString("rr")) == 128;
		locked = toInt(data.getAsString("locked")) != 0;
		read = toInt(data.getAsString("read")) != 0;
		seen = toInt(data.getAsString("seen")) != 0;
		size = toInt(data.getAsString("m_size"));
		error = failed || isFatalResponseStatus(toInt(data.getAsString("resp_st")));
		
		// everything that has no dedicated field is kept as a JSON header map
		String s = null;
		try {
			JSONObject headers = new JSONObject();

			for (Map.Entry<String, Object> entry : data.valueSet()) {
				String key = entry.getKey();
				if (!nonHeaders.contains(key)) {
					Object value = entry.getValue();
					if (value != null)
						headers.put(key, value);
				}
			}
			if (headers.length() != 0)
				s = headers.toString();
		} catch (Exception e) {
			Log2.warn(MmsData.class, "ctor: error encoding "+data, e);
		}
		headers = s;
	}

	private static ContentValues getContentValues(Cursor c) {
		String[] cols = c.getColumnNames();
		int n = cols.length;
		ContentValues values = new ContentValues(n);
		for (int i = 0; i < n; ++i)
			values.put(cols[i], c.getString(i));
		return values;
	}
	
	public static boolean isFatalResponseStatus(int status) {
		return status != 0 && status >= 224;
	}
	
	private static int toInt(String s) {
		if (s != null && s.length() != 0) {
			try {
				return Integer.parseInt(s);
			} catch (Exception e) {
				Log2.d(MmsData.class, "toInt: bad value "+s, e);
			}
		}
		return 0;
	}

	public ContentValues getContentValues() {
		ContentValues v = new ContentValues();
		
		if (subject != null)
			v.put("sub", subject);
		if (type != 0)
			v.put("m_type", type);
		if (mid != null)
			v.put("m_id", mid);
		if (xid != null)
			v.put("tr_id", xid);
		if (contentLoc != null)
			v.put("ct_l", contentLoc);
		if (status != 0)
			v.put("st", status);
		if (readStatus != 0)
			v.put("read_status", readStatus);
		if (nativeThreadId != 0)
			v.put("thread_id", nativeThreadId);
		if (time != 0)
			v.put("date", time/1000);
		
		v.put("msg_box", mbox);
		v.put("d_rpt", deliveryReport ? yes : no);
		v.put("rr", readReport ? yes : no);
		v.put("locked", locked ? one : zero);
		v.put("read", read ? one : zero);
		v.put("seen", seen ? one : zero);
		v.put("m_size", size);
		
		if (headerMap == null) {
			if (headers != null) {
				try {
					JSONObject headers = new JSONObject(this.headers);
					HashMap<String, String> map = new HashMap<String, String>(headers.length());
					
					for (Iterator<String> it = headers.keys(); it.hasNext();) {
						String key = it.next();
						Object value = headers.get(key);
						if (value != null)
							map.put(key, value.toString());
					}
					
					headerMap = map;
				} catch (Exception e) {
					headerMap = new HashMap<String, String>(0);
					Log2.warn(MmsData.class, "getContentValues: error parsing headers "+headers, e);
				}
			} else {
				headerMap = new HashMap<String, String>(0);
			}
		}
		
		for (Map.Entry<String, String> entry : headerMap.entrySet()) {
			String key = entry.getKey();
			if (!v.containsKey(key))
				v.put(key, entry.getValue());
		}
		
		return v;
	}
	
	private HashMap<String, String> headerMap;
	private MessageStatus msgStatus;
	private long nativeThreadId;

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public long getNativeThreadId() {
		return nativeThreadId;
	}

	/**
	 * @param msgStatus the msgStatus to set
	 */
	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	/**
	 * @param nativeThreadId the nativeThreadId to set
	 */
	public void setNativeThreadId(long nativeThreadId) {
		this.nativeThreadId = nativeThreadId;
	}

	@Override
	public String toString() {
		return "{ rowId = " + rowId + ", nativeId = " + nativeId
			+ ", threadId = " + threadId + ", nativeThreadId = " + nativeThreadId +
			", type = " + type + " mid = "+ mid +
			", time = " + time + ", addrs = " + addrs +
			", subject = " + subject + ", pduBody = " + pduBody +
			", headers = " + headers +" }";
	}
}
