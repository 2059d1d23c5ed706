/*
 * Pairs a file URI with a selection flag that callers can change after construction.
 */
package com.pelvatix.embms;

public class EMBMSFileDescriptor
{
	private String fileUri;
	private boolean selectedFile;
	
	public EMBMSFileDescriptor(String fileUri, boolean selectedFile)
	{
		this.fileUri = fileUri;
		this.selectedFile = selectedFile;
	}
	
	public String getFileUrl()
	{
		return fileUri;
	}
	
	public boolean isSelectedFile()
	{
		return selectedFile;
	}
	
	/**
	 * Sets the flag to the passed value rather than inverting it.
	 */
	public void toggleSelection(boolean selectedFile)
	{
		this.selectedFile = selectedFile;
	}
}
