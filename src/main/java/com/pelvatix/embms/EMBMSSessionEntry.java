/*
 * Groups what describes one session: its service description, schedule, MPD URL, availability
 * mode, downloadable file list and SAI. It is passed through EMBMSService.Callback when sessions
 * are listed, started, stopped or downloaded. Getters return the held references directly.
 */
package com.pelvatix.embms;

import java.util.ArrayList;

public class EMBMSSessionEntry
{
	private ArrayList<EMBMSFileDescriptor> fileList;
	private EMBMSMpdUrl mpdUrl;
	private EMBMSSai sai;
	private EMBMSSessionSchedule schedule;
	private EMBMSServiceDescription service;
	private EMBMSSessionAvailability availability;
	
	/**
	 * This form takes an SAI and no availability.
	 */
	public EMBMSSessionEntry(EMBMSServiceDescription service, EMBMSSessionSchedule schedule, EMBMSMpdUrl mpdUrl, ArrayList<EMBMSFileDescriptor> fileList, EMBMSSai sai)
	{
		
	}
	
	/**
	 * This form takes an availability instead of an SAI, with the file list moved to last.
	 */
	public EMBMSSessionEntry(EMBMSServiceDescription service, EMBMSSessionSchedule schedule, EMBMSMpdUrl mpdUrl, EMBMSSessionAvailability availability, ArrayList<EMBMSFileDescriptor> fileList)
	{
		
	}
	
	public EMBMSSessionAvailability getAvailability()
	{
		return availability;
	}
	
	public ArrayList<EMBMSFileDescriptor> getFileListForDownload()
	{
		return fileList;
	}
	
	public EMBMSMpdUrl getMpdUrl()
	{
		return mpdUrl;
	}
	
	public EMBMSSai getSai()
	{
		return sai;
	}
	
	public EMBMSSessionSchedule getSchedule()
	{
		return schedule;
	}
	
	public EMBMSServiceDescription getService()
	{
		return service;
	}
	
	/**
	 * Slow or quick session start.
	 */
	public enum EMBMSSessionAvailability
	{
		EMBMS_SESSION_SLOW_START,
		EMBMS_SESSION_QUICK_START
	}
}
