/*
 * Holds a service's class, sid and title, set only by the constructor and read through getters.
 */
package com.pelvatix.embms;

public class EMBMSServiceDescription
{
	private String sid;
	private String serviceClass;
	private String serviceTitle;
	
	/**
	 * The order is class, then sid, then title.
	 */
	public EMBMSServiceDescription(String serviceClass, String sid, String serviceTitle)
	{
		this.serviceClass = serviceClass;
		this.sid = sid;
		this.serviceTitle = serviceTitle;
	}
	
	public String getServiceClass()
	{
		return serviceClass;
	}
	
	public String getServiceTitle()
	{
		return serviceTitle;
	}
	
	public String getSid()
	{
		return sid;
	}
}
