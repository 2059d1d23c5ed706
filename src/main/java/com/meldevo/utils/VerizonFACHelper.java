/*
 * Supplies fixed dial strings for call features: anonymous-call reject on and off, anonymous
 * calling, call park and its retrieval, group park, voicemail, and the emergency and
 * emergency-test numbers. Each getter other than getAnonymousCallShortCode starts from null, finds
 * it empty and assigns its constant, so it always returns the same string.
 */
package com.meldevo.utils;

import android.text.TextUtils;

public class VerizonFACHelper {
	public static String TAG = "VerizonFACHelper";
	
	
	public enum STAR_CODE_TYPE{
		ANONYMOUS_CALL_REJECT_ENABLE,
		ANONYMOUS_CALL_REJECT_DISABLE,
	}
	
	
	public static String getAnonymousCallRejectDisableShortCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "**87";
		}
		return res;
	}
	
	public static String getAnonymousCallRejectEnableShortCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "**77";
		}
		return res;
	}
	
	/**
	 * Returns "**67" when isActivateAnonymous is true, and "*67" otherwise through the empty
	 * check.
	 */
	public static String getAnonymousCallShortCode(boolean isActivateAnonymous){
		String res = null;
		if (isActivateAnonymous){
			res = "**67";
		}
		if(TextUtils.isEmpty(res)){
			res = "*67";
		}
		return res;
	}

	public static String getCallGroupParkShortCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "**58";
		}
		return res;
	}

	public static String getCallParkShortCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "**25";
		}
		return res;
	}

	public static String getEmergencyCallCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "911";
		}
		return res;
	}
	
	public static String getEmergencyTestCallCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "999";
		}
		return res;
	}

	public static String getRetrieveCallParkShortCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "**88";
		}
		return res;
	}
	public static String getVoiceMailShortCode(){
		String res = null;
		
		if(TextUtils.isEmpty(res)){
			res = "*86";
		}
		return res;
	}
}
