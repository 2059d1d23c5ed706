/*
 * Holds a session's start and end Date, set in the constructor and returned by the getters as the
 * same references.
 */
package com.pelvatix.embms;

import java.util.Date;

public class EMBMSSessionSchedule
{
	private Date sessionStartTime;
	private Date sessionEndTime;
	
	public EMBMSSessionSchedule(Date sessionStartTime, Date sessionEndTime)
	{
		this.sessionStartTime = sessionStartTime;
		this.sessionEndTime = sessionEndTime;
	}
	
	public Date getSessionEndTime()
	{
		return sessionEndTime;
	}
	
	public Date getSessionStartTime()
	{
		return sessionStartTime;
	}
}
