/*
 * Value holder for one message part: its ids, sender address, content type, text, date and flags.
 * Helpers classify the part by MIME content type and build its content URI. equals and hashCode
 * use only the thread, base message and part ids, so two instances that differ only in text or
 * date compare equal. Typed getters such as getImageUri check the content type first and throw
 * IllegalStateException on a mismatch; on a match they all return the same part URI.
 */
package com.pelvatix.bvolte.vzmsgs.msb;

import android.content.ContentUris;
import android.net.Uri;

import com.google.android.mms.ContentType;
import com.pelvatix.common.VZUris;

public class MsbMedia {

	private final long rowId;
	private final long threadId;
	private final long baseMsgId;
	private final long partId;
	private final String address;
	private final String contentType;
	private final String text;
	private final long date;
	private final String extra;
	private final boolean outgoing;
	private final boolean locked;

	/**
	 * Unlike the other fields, duration is not final, though nothing here changes it after
	 * construction.
	 */
	private int duration;

	public MsbMedia(long rowId, long threadId, long baseMsgId, long partId,
			String address, String contentType, String text, long date,
			String extra, boolean outgoing, boolean locked, int duration) {
		super();
		this.rowId = rowId;
		this.threadId = threadId;
		this.baseMsgId = baseMsgId;
		this.partId = partId;
		this.address = address;
		this.contentType = contentType;
		this.text = text;
		this.date = date;
		this.extra = extra;
		this.outgoing = outgoing;
		this.locked = locked;
		this.duration = duration;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares the exact class rather than using instanceof, so an instance of a subclass
		// never equals a MsbMedia.
		if (MsbMedia.class != obj.getClass())
			return false;
		MsbMedia other = (MsbMedia) obj;
		if (baseMsgId != other.baseMsgId)
			return false;
		if (partId != other.partId)
			return false;
		if (threadId != other.threadId)
			return false;
		return true;
	}

	public String getAddress() {
		return address;
	}

	public String getAudioUri() {
		if (!isAudio()) {
			// The message embeds toString, which lists the ids and content type, so it shows which
			// part was misused.
			throw new IllegalStateException(this + " is not an Audio");
		}
		return getUri();
	}

	public long getBaseMsgId() {
		return baseMsgId;
	}

	public String getContentType() {
		return contentType;
	}

	public long getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public String getExtra() {
		return extra;
	}

	public String getImageUri() {
		if (!isImage()) {
			throw new IllegalStateException(this + " is not an image");
		}
		return getUri();
	}

	public String getLocationUri() {
		if (!isLocation()) {
			throw new IllegalStateException(this + " is not a location");
		}
		return getUri();
	}

	public String getNameCardUri() {
		if (!isNameCard()) {
			throw new IllegalStateException(this + " is not a namecard");
		}
		return getUri();
	}

	public long getPartId() {
		return partId;
	}

	public long getRowId() {
		return rowId;
	}

	public String getText() {
		return text;
	}

	public long getThreadId() {
		return threadId;
	}

	public String getUri() {
		// Appends partId as the last path segment of VZUris.getMmsPartUri(); for example, partId
		// 42 gives that base URI followed by /42.
		Uri uri = ContentUris.withAppendedId(VZUris.getMmsPartUri(), partId);
		return uri.toString();
	}

	public String getVideoUri() {
		if (!isVideo()) {
			throw new IllegalStateException(this + " is not a video");
		}
		return getUri();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each (int) cast keeps only the low 32 bits of its id. Hashing the same three ids that
		// equals compares keeps equal objects on equal hashes.
		result = prime * result + (int) (baseMsgId);
		result = prime * result + (int) (partId);
		result = prime * result + (int) (threadId);
		return result;
	}

	public boolean isAudio() {
		return ContentType.isSupportedAudioType(contentType);
	}

	public boolean isEmail() {
		// These string checks are exact and case-sensitive and return false when contentType is
		// null; audio, image and video instead defer to ContentType's supported-type checks.
		return ("text/mailto".equals(contentType));
	}

	public boolean isImage() {
		return ContentType.isSupportedImageType(contentType);
	}

	public boolean isLink() {
		return "text/link".equals(contentType);
	}

	public boolean isLocation() {
		// Location is matched on text/x-vcard, while isNameCard matches text/namecard.
		return ("text/x-vcard".equals(contentType));
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isNameCard() {
		return "text/namecard".equals(contentType);
	}

	public boolean isOutgoing() {
		return outgoing;
	}

	public boolean isPhone() {
		return ("text/tel".equals(contentType));
	}

	public boolean isVideo() {
		return ContentType.isSupportedVideoType(contentType);
	}

	@Override
	public String toString() {
		// extra, outgoing, locked and duration are left out of this text.
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		sb.append("rowId = ").append(rowId).append(", ");
		sb.append("threadId = ").append(threadId).append(", ");
		sb.append("baseMsgId = ").append(baseMsgId).append(", ");
		sb.append("partId = ").append(partId).append(", ");
		sb.append("address = ").append(address).append(", ");
		sb.append("contentType = ").append(contentType).append(", ");
		sb.append("text = ").append(text).append(", ");
		sb.append("date=").append(date).append(" }");
		return sb.toString();
	}

}
