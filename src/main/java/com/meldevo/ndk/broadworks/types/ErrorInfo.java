package com.meldevo.ndk.broadworks.types;

/** Error information */
public class ErrorInfo{
	/**
	 * The code is not tied to any Constants enum, so values not listed there can appear.
	 */
	public int errorCode;
	public String summary;
	public String summaryEnglish;

	/**
	 * Constructs an ErrorInfo object.
	 *
	 * @param summary error summary
	 * @param summaryEnglish error summary in English
	 * @param errorCode error code
	 */
	public ErrorInfo(String summary, String summaryEnglish, int errorCode){
		this.summary = summary;
		this.summaryEnglish = summaryEnglish;
		this.errorCode = errorCode;
	}

	/** Factory used to create instances from outside the Java code. */
	static ErrorInfo newErrorInfo(String summary, String summaryEnglish, int errorCode)
	{
		return new ErrorInfo(summary, summaryEnglish, errorCode);
	}

	@Override
	public String toString()
	{
		return "ErrorInfo{"+
			"code=" + errorCode +
			", summaryEnglish=" + summaryEnglish +
			((summary != null) ? (", summary=" + summary) : "") +
			"}";
	}
}
