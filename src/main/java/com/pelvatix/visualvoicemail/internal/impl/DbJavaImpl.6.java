package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DbJavaImpl implements IVzVisualVoicemailDb
{
	private final Object dbLock = new Object();

	/**
	 * Returns null, not an empty map, when the table has no recognised keys or the query fails, so
	 * callers must check for null.
	 */
	private HashMap<ServerUsageKey, Long> getVoicemailServerUsageInternal(Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::getVoicemailServerUsageInternal:");

		HashMap<ServerUsageKey, Long> ret = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String query = "SELECT * FROM VmsServerUsage";
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				String key = rs.getString("Key");
				// Rows whose key no longer maps to a ServerUsageKey are skipped with a warning
				// instead of failing the whole read.
				ServerUsageKey serverUsageKey = ServerUsageKey.create(key);

				if (serverUsageKey != null)
				{
					// getLong gives 0 for a SQL NULL, so a missing value reads as 0 rather than
					// null.
					Long value = rs.getLong("Value");

					if (ret == null)
					{
						ret = new HashMap<ServerUsageKey, Long>();
					}
					ret.put(serverUsageKey, value);
				}
				else
				{
					Logger.getInstance().warn("DbJavaImpl::getVoicemailServerUsageInternal: Key found invalid: " + key);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("DbJavaImpl::getVoicemailServerUsageInternal: Exception caught: " + e.getMessage(), e);
		}
		finally
		{
			// Only the statement and result set are closed; the connection belongs to the caller.
			closeAll(rs, stmt, null);
		}

		Logger.getInstance().debug("DbJavaImpl::getVoicemailServerConfig: ret = " + VisualVoicemailUtils.getInstance().toServerUsageKeyConcatStr(ret));

		return ret;
	}

	private VzAttachment getVzAttachmentInternal(ResultSet rs) throws SQLException
	{
		Logger.getInstance().debug("DbJavaImpl::getVzAttachmentInternal:");

		String id = rs.getString("Id");
		String path = rs.getString("Path");
		String filename = rs.getString("Filename");
		String contentType = rs.getString("ContentType");
		long size = rs.getLong("Size");
		String contentId = rs.getString("ContentId");

		VzAttachment ret = new VzAttachment();
		ret.setId(id);
		ret.setPath(path);
		ret.setFilename(filename);
		ret.setContentType(contentType);
		ret.setSize(size);
		ret.setContentId(contentId);

		Logger.getInstance().debug("DbJavaImpl::getVzAttachmentInternal: ret = " + ret.toDebugString());

		return ret;
	}

	private VzGreeting getVzGreetingInternal(ResultSet rs) throws SQLException
	{
		Logger.getInstance().debug("DbJavaImpl::getVzGreetingInternal:");

		String id = rs.getString("Id");
		// Unrecognised or null type strings fall back to UNKNOWN so a row never yields a greeting
		// with a null type.
		GreetingType type = GreetingType.create(rs.getString("Type"));
		if (type == null)
		{
			type = GreetingType.UNKNOWN;
		}
		long initialTimeMillis = rs.getLong("InitialTimeMillis");
		long updateTimeMillis = rs.getLong("UpdateTimeMillis");
		int durationSecs = rs.getInt("DurationSecs");
		// Flags are stored as integers; only 1 means true, any other value including NULL reads as
		// false.
		boolean activeFlag = rs.getInt("ActiveFlag") == 1;
		String attachmentId = rs.getString("AttachmentId");
		long uid = rs.getLong("Uid");

		VzGreeting ret = new VzGreeting();
		ret.setId(id);
		ret.setType(type);
		ret.setInitialTimeMillis(initialTimeMillis);
		ret.setUpdateTimeMillis(updateTimeMillis);
		ret.setDurationSecs(durationSecs);
		ret.setActiveFlag(activeFlag);
		ret.setAttachmentId(attachmentId);
		ret.setUid(uid);

		Logger.getInstance().debug("DbJavaImpl::getVzGreetingInternal: ret = " + ret.toDebugStringInternal());

		return ret;
	}

	/**
	 * Enum columns that fail to parse fall back to their UNKNOWN value, so the returned voicemail
	 * never carries null enums.
	 */
	private VzVoicemail getVzVoicemailInternal(ResultSet rs) throws SQLException
	{
		Logger.getInstance().debug("DbJavaImpl::getVzVoicemailInternal:");

		String id = rs.getString("Id");
		String fromEndpoint = rs.getString("FromEndpoint");
		String toEndpoint = rs.getString("ToEndpoint");
		long initialTimeMillis = rs.getLong("InitialTimeMillis");
		long updateTimeMillis = rs.getLong("UpdateTimeMillis");
		int durationSecs = rs.getInt("DurationSecs");
		VoicemailPriority priority = VoicemailPriority.create(rs.getString("Priority"));
		if (priority == null)
		{
			priority = VoicemailPriority.UNKNOWN;
		}
		VoicemailSensitivity sensitivity = VoicemailSensitivity.create(rs.getString("Sensitivity"));
		if (sensitivity == null)
		{
			sensitivity = VoicemailSensitivity.UNKNOWN;
		}
		boolean unseenFlag = rs.getInt("UnseenFlag") == 1;
		String attachmentId = rs.getString("AttachmentId");
		TranscriptionState transcriptionState = TranscriptionState.create(rs.getString("TranscriptionState"));
		if (transcriptionState == null)
		{
			transcriptionState = TranscriptionState.UNKNOWN;
		}
		TranscriptionResult transcriptionResult = TranscriptionResult.create(rs.getString("TranscriptionResult"));
		if (transcriptionResult == null)
		{
			transcriptionResult = TranscriptionResult.UNKNOWN;
		}
		String transcriptionText = rs.getString("TranscriptionText");
		long uid = rs.getLong("Uid");
		// getLong returns 0 for a NULL column, so a missing original uid reads as 0.
		long originalUid = rs.getLong("OriginalUid");

		VzVoicemail ret = new VzVoicemail();
		ret.setId(id);
		ret.setFromEndpoint(fromEndpoint);
		ret.setToEndpoint(toEndpoint);
		ret.setInitialTimeMillis(initialTimeMillis);
		ret.setUpdateTimeMillis(updateTimeMillis);
		ret.setDurationSecs(durationSecs);
		ret.setPriority(priority);
		ret.setSensitivity(sensitivity);
		ret.setUnseenFlag(unseenFlag);
		ret.setAttachmentId(attachmentId);
		ret.setTranscriptionState(transcriptionState);
		ret.setTranscriptionResult(transcriptionResult);
		ret.setTranscriptionText(transcriptionText);
		ret.setUid(uid);
		ret.setOriginalUid(originalUid);

		Logger.getInstance().debug("DbJavaImpl::getVzVoicemailInternal: ret = " + ret.toDebugStringInternal());

		return ret;
	}

	/**
	 * Rollback failures are only printed; a null connection is ignored so callers can call this
	 * from any error path.
	 */
	private void rollBack(Connection conn)
	{
		if (conn != null)
		{
			try
			{
				conn.rollback();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the caller's connection and does not commit or close it.
	 */
	private boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis, Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", activeFlag = " + activeFlag + ", updateTimeMillis = " + updateTimeMillis);

		boolean ret = false;
		PreparedStatement stmt = null;

		try
		{
			String query = "UPDATE VzGreeting SET ActiveFlag = ?, UpdateTimeMillis = ? WHERE Id = ?";
			stmt = conn.prepareStatement(query);
			stmt.setInt(1, activeFlag ? 1 : 0);
			stmt.setLong(2, updateTimeMillis);
			stmt.setString(3, voicemailGreetingId);
			boolean temp = stmt.execute();
			// execute() returns false for an update; success only when exactly one row matched the
			// Id, so an unknown Id or a duplicate Id both give false.
			ret = !temp && stmt.getUpdateCount() == 1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("DbJavaImpl::updateVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
		}
		finally
		{
			closeAll(null, stmt, null);
		}

		Logger.getInstance().debug("DbJavaImpl::updateVoicemailGreetingInternal: ret = " + ret);

		return ret;
	}

	private void updateVoicemailServerUsageInternal(ArrayList<ServerUsageKey> keysToUpdate, Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: keysToUpdate = " + (keysToUpdate == null ? null : Arrays.toString(keysToUpdate.toArray())));

		// Keys are applied one by one on the caller's connection; a failure on one key is logged
		// and the loop goes on with the rest.
		if (keysToUpdate != null && keysToUpdate.size() > 0)
		{
			for (ServerUsageKey key : keysToUpdate)
			{
				if (key == ServerUsageKey.INBOX_MESSAGE_USED_NUM)
				{
					// A null count means the count query failed, so the stored value is kept
					// rather than overwritten.
					Integer value = getVoicemailMessageCountInternal(conn);
					if (value != null)
					{
						boolean ret = updateVoicemailServerUsageInternal(key.getValue(), Long.valueOf(value.longValue()), conn);
						Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: key = " + key + ", value = " + value + ", updated = " + ret);
					}
				}
				else if (key == ServerUsageKey.GREETINGS_MESSAGE_USED_NUM)
				{
					Integer value = getVoicemailGreetingsCountInternal(conn);
					if (value != null)
					{
						boolean ret = updateVoicemailServerUsageInternal(key.getValue(), Long.valueOf(value.longValue()), conn);
						Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: key = " + key + ", value = " + value + ", updated = " + ret);
					}
				}
				else if (key == ServerUsageKey.INBOX_STORAGE_USED_KB)
				{
					// Attachment sizes are summed as stored, with no unit conversion, into the KB
					// usage key.
					Long value = 0L;
					ArrayList<VzAttachment> attachments = getAttachmentsInternal(conn);
					// With no attachments the stored storage value is left untouched rather than
					// written as zero.
					if (attachments != null && attachments.size() > 0)
					{
						for (VzAttachment attachment : attachments)
						{
							value += attachment.getSize();
						}
						boolean ret = updateVoicemailServerUsageInternal(key.getValue(), value, conn);
						Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsage: key = " + key + ", value = " + value + ", updated = " + ret);
					}
				}
			}
		}
	}

	private boolean updateVoicemailServerUsageInternal(String key, Long value, Connection conn)
	{
		Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsageInternal: key = " + key + ", value = " + value);

		boolean ret = false;
		PreparedStatement stmt = null;

		try
		{
			// Usage rows are only ever updated here, never inserted; a key that has no row yet is
			// logged and reported as not updated.
			Long existingValue = getServerUsageValueInternal(key, conn);
			if (existingValue != null)
			{
				String query = "UPDATE VmsServerUsage SET Value = ? WHERE Key = ?";
				stmt = conn.prepareStatement(query);
				stmt.setLong(1, value);
				stmt.setString(2, key);
				boolean temp = stmt.execute();
				// getUpdateCount is read only when execute reported an update count, so a
				// result-set outcome is logged as zero rows.
				int updateCount = temp ? 0 : stmt.getUpdateCount();
				if (!temp && updateCount == 1)
				{
					ret = true;
				}
				else
				{
					Logger.getInstance().error("DbJavaImpl::updateVoicemailServerUsageInternal: Update count = " + updateCount + ", tmp = " + temp);
				}
			}
			else
			{
				Logger.getInstance().error("DbJavaImpl::updateVoicemailServerUsageInternal: existingValue doesn't exist for key = " + key);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.getInstance().error("DbJavaImpl::updateVoicemailServerUsageInternal: Exception caught: " + e.getMessage(), e);
		}
		finally
		{
			closeAll(null, stmt, null);
		}

		Logger.getInstance().debug("DbJavaImpl::updateVoicemailServerUsageInternal: ret = " + ret);

		return ret;
	}

	@Override
	public boolean addAttachment(String id, String path, String filename, String contentType, long size, String contentId)
	{
		Logger.getInstance().debug("DbJavaImpl::addAttachment: attachmentId = " + id + ", path = " + path + ", filename = " + filename + ", contentType = " + contentType + ", size = " + size + ", contentId = " + contentId);

		// The final true argument is passed to the shared implementation used for this public
		// entry point.
		boolean ret = addAttachmentImpl(id, path, filename, contentType, size, contentId, true);

		return ret;
	}

	@Override
	public ArrayList<DbUtils.DataStatus> addVoicemailGreeting(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, boolean deleteGreetingsOfSameTypeFlag)
	{
		Logger.getInstance().debug("DbJavaImpl::addVoicemailGreeting: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid + ", deleteGreetingsOfSameTypeFlag = " + deleteGreetingsOfSameTypeFlag);

		ArrayList<DbUtils.DataStatus> ret = addVoicemailGreetingImpl(voicemailGreetingId, greetingType, initialTimeMillis, updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, deleteGreetingsOfSameTypeFlag, true);

		return ret;
	}

	@Override
	public boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid)
	{
		Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: voicemailGreetingId = " + voicemailGreetingId + ", greetingType = " + greetingType + ", initialTimeMillis = " + initialTimeMillis + ", updateTimeMillis = " + updateTimeMillis + ", durationSecs = " + durationSecs + ", activeFlag = " + activeFlag + ", attachmentId = " + attachmentId + ", uid = " + uid);

		boolean ret = false;

		// All database access through this object is serialised on dbLock, so this call waits for
		// any bootstrap or other locked operation.
		synchronized (dbLock)
		{
			Connection conn = null;
			try
			{
				// A null connection leaves the result false without logging an error.
				conn = DbJavaImpl.this.getConnection();
				if (conn != null)
				{
					ret = addVoicemailGreetingInternal(voicemailGreetingId, greetingType, initialTimeMillis, updateTimeMillis, durationSecs, activeFlag, attachmentId, uid, conn);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logger.getInstance().error("DbJavaImpl::addVoicemailGreetingInternal: Exception caught: " + e.getMessage(), e);
			}
			finally
			{
				// The connection opened here is always closed, even when the insert throws.
				closeAll(null, null, conn);
			}
		}

		Logger.getInstance().debug("DbJavaImpl::addVoicemailGreetingInternal: ret = " + ret);

		return ret;
	}

	@Override
	public boolean addVoicemailMessage(String voicemailId, String fromEndpoint, String toEndpoint, long initialTimeMillis, long updateTimeMillis, int durationSecs, VoicemailPriority priority, VoicemailSensitivity sensitivity, boolean unseenFlag, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid)
	{
		boolean ret = addVoicemailMessageImpl(voicemailId, fromEndpoint, toEndpoint, initialTimeMillis, updateTimeMillis, durationSecs, priority, sensitivity, unseenFlag, attachmentId, transcriptionState, transcriptionResult, transcriptionText, uid, originalUid, true);

		return ret;
	}

	@Override
	public void bootstrapDb(HashMap<ServerConfigKey, String> serverConfig, HashMap<ServerUsageKey, Long> serverUsage, ArrayList<IVzVoicemail> voicemails, ArrayList<IVzGreeting> greetings, ArrayList<IVzAttachment> attachments)
	{
		Logger.getInstance().logStartup(LogLevel.INFO, "DbJavaImpl::bootstrapDb:", System.currentTimeMillis());

		// The whole bootstrap runs under one lock so no other locked operation sees a partly
		// loaded database.
		synchronized (dbLock)
		{
			// The config table is created only when there is config to load; an empty or null map
			// leaves it as it is.
			if (serverConfig != null && serverConfig.size() > 0)
			{
				createServerConfigTable();

				// HashMap order is unspecified, so rows are inserted in no fixed order.
				for (ServerConfigKey key : serverConfig.keySet())
				{
					String value = serverConfig.get(key);
					addServerConfigBootstrap(key.getValue(), value);
				}
			}

			if (serverUsage != null && serverUsage.size() > 0)
			{
				createServerUsageTable();

				for (ServerUsageKey key : serverUsage.keySet())
				{
					Long value = serverUsage.get(key);
					addServerUsageBootstrap(key.getValue(), value);
				}
			}

			// Voicemails, greetings and attachments are loaded in that order, each skipped when
			// its list is null or empty.
			if (voicemails != null && voicemails.size() > 0)
			{
				for (IVzVoicemail voicemail : voicemails)
				{
					addVoicemailMessageBootstrap(voicemail);
				}
			}

			if (greetings != null && greetings.size() > 0)
			{
				for (IVzGreeting greeting : greetings)
				{
					addVoicemailGreetingBootstrap(greeting);
				}
			}

			if (attachments != null && attachments.size() > 0)
			{
				for (IVzAttachment attachment : attachments)
				{
					addAttachmentBootstrap(attachment);
				}
			}
		}
	}
}
