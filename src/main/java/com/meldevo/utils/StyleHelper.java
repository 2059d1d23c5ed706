/*
 * Static helpers for the UI layer. They include null-tolerant wrappers that set text, colour,
 * typeface, visibility, click listeners and animations on views. They also format names,
 * durations, dates and times, parse SIP and tel URIs with a phone-number check, percent-encode
 * strings, add a border to bitmaps and set up a window's pixel format. No instance state is kept;
 * the public static flags are the only shared state, and USE_SPECIAL_FORMAT gates setWindowFormat.
 * getFormattedPhoneNumberFromUri chains getUsernameFromSIPURI, isPhoneNumber and formatName, and
 * getDateAsString joins getDate and getTime.
 */
package com.meldevo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StyleHelper {

	/**
	 * Target pixel format that setWindowFormat applies to a window.
	 */
	public static final int PIXEL_FORMAT = PixelFormat.TRANSPARENT;
	public static final boolean USE_DITHER = false;
	/**
	 * Mutable switch; while it is false, setWindowFormat does nothing.
	 */
	public static boolean USE_SPECIAL_FORMAT = true;
    public static boolean USE_URI_DISPLAY_NAME = false;


	 /**
	  * Percent-encodes every character that is not an ASCII letter or digit, using lowercase hex
	  * from Integer.toHexString. A leading 0 is added only for codes up to 0x0f, so newline gives
	  * "%0a", space gives "%20" and 'é' gives "%e9". A character above 0xff yields more digits, so
	  * '€' gives "%20ac". Null input returns null, and empty input returns an empty string.
	  */
	 public static String URLencode(String s){
    	
    	String result = null;
    	
    	if (s != null){
    	
	    	StringBuffer strBuff = new StringBuffer();
	    	char c;
	    	int i = 0;
	    	
	    	// The loop has no bound of its own; charAt throws once i passes the end, and the catch
	    	// below breaks out.
	    	while (true){
	    		try{
	    			c = s.charAt(i++);
	    			
	    			if (  
	    				 (c >= '0' && c <= '9') ||
	    				 (c >= 'A' && c <= 'Z') ||
	    				 (c >= 'a' && c <= 'z')
	    				){
	    				strBuff.append(c);
	    			}else{
	    				strBuff.append("%");
	    				if (c <= 0x0f) strBuff.append("0");
	    				strBuff.append(Integer.toHexString((int)c));
	    			}
	    			
	    		}catch(Exception e){
	    			break;
	    		}
	    	}
	    	
	    	result = strBuff.toString();
    	}
    	
    	return result;
	}
    
    /**
     * Returns a new ARGB_8888 bitmap with strokeWidth pixels of white on each side and the source
     * drawn unscaled in the middle; the source is not modified. For example, a 100x80 image with
     * stroke 4 gives a 108x88 bitmap with the image at (4,4)-(104,84). A null bitmap, or a stroke
     * of 0 or less, returns null.
     */
    public static Bitmap addStrokeToBitmap(Bitmap bitmap, int strokeWidth){
    	Bitmap result = null;
    	
    	if ((bitmap != null) && (strokeWidth > 0)){
    		long ms = System.currentTimeMillis();
    		int bitmapWidth = bitmap.getWidth();
	    	int bitmapHeight = bitmap.getHeight();
	    	int doubleStrokeWidth = 2*strokeWidth;
	    	 
	        Rect destRect = new Rect();
	            
	        destRect.top = strokeWidth;
	        destRect.bottom = strokeWidth + bitmapHeight;
	        destRect.left = strokeWidth;
	        destRect.right = strokeWidth + bitmapWidth;

	        Rect srcRect = new Rect();
	            
	        srcRect.top = 0;
	        srcRect.bottom = bitmapHeight;
	        srcRect.left = 0;
	        srcRect.right = bitmapWidth;
	            
	        Path p = new Path();
	        result  = Bitmap.createBitmap(bitmapWidth + doubleStrokeWidth, bitmapHeight + doubleStrokeWidth, Bitmap.Config.ARGB_8888);

	        Paint bitmapPaint = new Paint();
	        bitmapPaint.setFilterBitmap(true);
	        Canvas canvas = new Canvas(result);

	        Paint backPaint = new Paint();
	        backPaint.setColor(Color.WHITE);
	        backPaint.setStyle(Paint.Style.FILL);
	        // The white fill comes first so the margin the source does not cover becomes the
	        // border.
	        canvas.drawPaint(backPaint);

	        canvas.drawBitmap(bitmap, srcRect, destRect, bitmapPaint);
	        
	        Log.add("StyleHelper: postprocess: " + (System.currentTimeMillis() - ms));
    	}
    	    
        return result;
    }
    
    /**
     * Turns each "%23" back into '#', then upper-cases the first character if it is a lowercase
     * letter. So "alice" becomes "Alice", while "%23alice" becomes "#alice" and keeps that case
     * because '#' is not lowercase. Null or empty input is returned unchanged.
     */
    public static String formatName(String name){

    	if (name != null && name.length() > 0){
    		name = formatPound(name);

    		char firstLetter = name.charAt(0);

	    	if (Character.isLowerCase(firstLetter))
	        {
	            char[] arr = name.toCharArray();
	            arr[0] = Character.toUpperCase( firstLetter );
	            return new String( arr );
	        }
    	}
        
        return name;
    }
    
    private static String formatPound(String str){
    	return str.replace("%23", "#");
    }
    
    /**
     * The index follows getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom. An empty
     * slot yields null. An index outside 0..3, or a drawable that is not an AnimationDrawable,
     * throws; the exception is logged and null is returned.
     */
    public static AnimationDrawable getAnimationDrawable(TextView textView, int index){
    	try{
    		Drawable[] array; //order of drawables[LEFT, TOP, RIGHT, BOTTOM]
    		array = textView.getCompoundDrawables();
    		return (AnimationDrawable)array[index]; //LEFT index=0
    	
    	}catch(Exception e){
    		Log.printStackTrace(e);
    		return null;
    	}
    }
    
    /**
     * Formats in the default time zone as day/month/year with no zero padding, so day 5 of the
     * third month gives "5/3/" followed by the four-digit year. Calendar.MONTH is zero-based,
     * hence the +1.
     */
    public static String getDate(long timeMs){
    	
    	Date currentTime =  new Date(timeMs);
    	Calendar callTime = Calendar.getInstance();
    	callTime.setTime(currentTime);
    	
    	StringBuffer sb = new StringBuffer(20); 
    	
    	int day = callTime.get(Calendar.DAY_OF_MONTH);
    	int month = callTime.get(Calendar.MONTH) + 1;
    	int year = callTime.get(Calendar.YEAR);
    	
    	sb.append(day).append('/').append(month).append('/').append(year);
    	
    	return sb.toString();
    } 
    
    /**
     * The date, a space, then getTime's HH:MM, which is rounded to the nearest minute.
     */
    public static String getDateAsString(long timeMs){
    	
    	StringBuffer sb = new StringBuffer(20);
    	
    	sb.append(getDate(timeMs)).append(' ').append(getTime(timeMs));
    	
    	return sb.toString();
    }
    
    /**
     * Returns everything after the first '@', including any ;parameters, so "sip:a@b;x=1" gives
     * "b;x=1". Returns null when the input is null or has no '@'.
     */
    public static String getDomainFromSIPURI(String sipURI){
    	String domain = null;
    	
    	if (sipURI != null){
    		int indexOfAt = sipURI.indexOf('@');
    		
    		if (indexOfAt > -1){
    			domain = sipURI.substring(indexOfAt + 1);
    		}
    	}
    	
    	return domain;
    }
   
    /**
     * Picks the largest unit the value reaches and truncates, so 7199 gives "1 hours" and 90 gives
     * "1 minutes"; units are always plural. A month is taken as 30 days (2592000 s), and negative
     * values fall into the seconds branch.
     */
    public static String getDuration(int value){
    	
    	if (value < 60) return String.valueOf(value) + " secs";
    	else if (value < 3600) return String.valueOf(value / 60) + " minutes";
    	else if (value < 86400) return String.valueOf(value / 3600) + " hours";
    	else if (value < 2592000) return String.valueOf(value / (3600 * 24)) + " days";
    	else return String.valueOf(value / (3600 * 24 * 30)) + " months";
    }
    
    /**
     * Appends MM:SS with minutes not capped at 59, so 125 gives "02:05" and 3725 gives "62:05".
     * Zero minutes writes "00:" directly.
     */
    public static void getDurationText(int callTime, StringBuilder sb){
    	int minutes = callTime / 60;
    	int seconds = callTime - minutes * 60;
    	
    	if (minutes == 0) sb.append("00:");
    	else{
    		if (minutes < 10) sb.append("0");
    		sb.append(minutes);
    		sb.append(":");
    	}
    	if (seconds < 10) sb.append("0");
    	sb.append(seconds);
    }
    
    /**
     * domain is passed as the default, so a remoteNumber without sip:, tel: or sips: yields the
     * domain itself. A user part that passes isPhoneNumber is formatted by NumberUtils. When
     * NumberUtils returns null, or the part is not a number, it goes through formatName instead.
     * "Unknown" appears only when the extracted value is null. remoteNumber must be non-null.
     */
    public static String getFormattedPhoneNumberFromUri(String remoteNumber, String domain){
    	String caller = null;
    	String phoneNumber = getUsernameFromSIPURI(remoteNumber, domain);
    	 
     	if (phoneNumber == null){
     		caller = "Unknown";
     	}else {
     		if (isPhoneNumber(phoneNumber)){ //number
     			String formattedNumber = NumberUtils.getFormattedNumber(phoneNumber, NumberUtils.FORMAT.US_VERIZON);
     			if (formattedNumber != null){
     				return formattedNumber;
     			}
     		}
     		caller = StyleHelper.formatName(phoneNumber);
     	}
    	
    	return caller;
    	
    }
    
    /**
     * Returns 24-hour HH:MM in the default time zone, rounded to the nearest minute. When the
     * seconds exceed 30, the time moves to the start of the next minute: timeMs plus 60000, minus
     * the current milliseconds and seconds. So 10:07:45 gives "10:08", while 10:07:30 gives
     * "10:07".
     */
    public static String getTime(long timeMs){    	
    	Date currentTime =  new Date(timeMs);
    	Calendar callTime = Calendar.getInstance();
    	callTime.setTime(currentTime);
    	
    	StringBuffer sb = new StringBuffer(20);   	
    	
    	int seconds = callTime.get(Calendar.SECOND);
    	
    	if (seconds > 30){
    		callTime.setTime(new Date(timeMs + 60 * 1000 - callTime.get(Calendar.MILLISECOND) - seconds * 1000));
    	}
    	
    	int hours = callTime.get(Calendar.HOUR_OF_DAY);
    	int minutes = callTime.get(Calendar.MINUTE);
    	
    	if (hours < 10) sb.append('0');
    	sb.append(hours);
    	sb.append(':');
    	if (minutes < 10) sb.append('0');
    	sb.append(minutes);
    	
    	return sb.toString();
    }
    
    /**
     * Takes the user part after the first of "sip:", "tel:" or "sips:" found, tried in that order;
     * "sips:" never matches "sip:" because of the s before the colon. The part ends at the first
     * '@', or at the first ';' when there is no '@', or at the string end. Its first character is
     * then upper-cased: "sip:bob@host" gives "Bob", and "tel:+1234;ext=5" gives "+1234". Without
     * any prefix, defaultString is returned untouched. sipURI must be non-null.
     */
    public static String getUsernameFromSIPURI(String sipURI, String defaultString) {

        String prefix = "sip:";

        int begIndex = sipURI.indexOf(prefix); // username prefix is begIndex
        if (begIndex < 0){
        	prefix = "tel:";
            begIndex = sipURI.indexOf(prefix); // username prefix is begIndex
        }
        
        if (begIndex < 0){
        	prefix = "sips:";
            begIndex = sipURI.indexOf(prefix); // username prefix is begIndex
        }

        if (begIndex < 0) {
            return defaultString;
        }

        begIndex += prefix.length();
        
        int endIndex = sipURI.indexOf("@");
        if (endIndex < 0){
        	endIndex = sipURI.indexOf(";");
        }

        String result;
        if (endIndex == -1) {
            result = sipURI.substring(begIndex);
        } else {
            result = sipURI.substring(begIndex, endIndex);
        }
        
        if (result.length() > 0){
        	String fl = result.substring(0, 1).toUpperCase();
        	result = fl + result.substring(1);
        }
        
        return result;
    }

    /**
     * True for null as well as for a list with no elements.
     */
    public static boolean isEmptyList(List<?> list){
    	boolean isEmpty = false;
    	isEmpty = ((list == null) || (list.size() < 1));
    	
    	return isEmpty;
    }
    
    /**
     * Strips separators with PhoneNumberUtils, then accepts the rest only if it is all digits
     * apart from at most one '+', which may stand at any position. "+1 555-0100" passes, while
     * "*67" and "++1" fail. Null or empty input, or nothing left after stripping, gives false.
     */
    public static boolean isPhoneNumber(String phoneNumber){
    	boolean result = false;
    	
    	if (phoneNumber != null && phoneNumber.length() != 0){
    		String stipped = PhoneNumberUtils.stripSeparators(phoneNumber);
    		
	    	if (stipped != null && stipped.length() != 0){
	    		result = true;
	    		
	    		boolean isFirstPlus = true;
	    		char[] arr = stipped.toCharArray();
	    		
	    		for (char c : arr){
	    			if (!Character.isDigit(c)){
	    				if (!isFirstPlus){
	    					result = false;
	    					break;
	    				}
	    				isFirstPlus = false;
	    				
	    				if (c != '+'){
	    					result = false;
	    					break;
	    				}
	    			}
	    		}
	    	}
    	}
    	
    	return result;
    }
    
    /**
     * Matches only the lowercase "tel:" scheme at the very start.
     */
    public static boolean isTelUri(String str){
    	return str != null && str.startsWith("tel:");
    }
    
    /**
     * True only when timeMs is within 24 hours of now, in either direction, and has the same day
     * of the month in the default time zone. For example, with now at 01:00 on day 10, 23:00 on
     * day 9 is 2 hours away but gives false.
     */
    public static boolean isToday(long timeMs){
    	boolean result = false;
    	long nowMs = System.currentTimeMillis();
    	long deltaMs = Math.abs(timeMs - nowMs);
    	
    	if (deltaMs < ONE_DAY){
    		Date currentTime =  new Date(timeMs);
	    	Calendar callTime = Calendar.getInstance();
	    	callTime.setTime(currentTime);
	    	
	    	Date now =  new Date(nowMs);
	    	Calendar calendar = Calendar.getInstance();
	    	calendar.setTime(now);
	    	
	    	int callDay = callTime.get(Calendar.DAY_OF_MONTH);
	    	int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
	    	
	    	result = callDay == nowDay;
    	}
    	
    	return result;
    }
    
    /**
     * With no sip, tel or sips prefix, the domain string itself is what gets tested as a number.
     */
    public static boolean isUsernamePhoneNumber(String sipURI, String domain){
    	boolean result = false;
    	
    	String username = getUsernameFromSIPURI(sipURI, domain);
    	result = isPhoneNumber(username);
    	
    	return result;
    }
	
    /**
     * False for a null view as well as for INVISIBLE or GONE ones.
     */
    public static boolean isVisibility(View view){  
    	return (view != null) && (view.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Returns whether the listener was attached, which happens exactly when view is non-null.
     */
    public static boolean setOnClickLisener(View view, View.OnClickListener clickListener){
    	boolean isSet = false;
    	
    	if (view != null){
    		view.setOnClickListener(clickListener);
    		isSet = true;
    	}
    	
    	return isSet;
	}
    
    public static void setText(TextView textView, String s){
    	if (textView != null){
    		textView.setText(s);
    	}
    } 
    
    public static void setTextColor(TextView textView, int color){
    	if (textView != null){
    		textView.setTextColor(color);
    	}
    }
    
    /**
     * The style argument is ignored; Typeface.NORMAL is always applied.
     */
    public static void setTypeface(TextView textView, Typeface typeface, int style){
    	if (textView != null){
    		textView.setTypeface(typeface, Typeface.NORMAL);
    	}
    }	
    
    /**
     * Returns true only when view was non-null and its visibility was set.
     */
    public static boolean setVisibility(View view, int visibility){
    	boolean isSet = false;
    	
    	if (view != null){
    		view.setVisibility(visibility);
    		isSet = true;
    	}
    	
    	return isSet;
    }
    
    /**
     * Runs only while USE_SPECIAL_FORMAT is true. It switches the window to PIXEL_FORMAT if the
     * format differs, then clears FLAG_DITHER, logging the format and dither bit before and after.
     */
    public static void setWindowFormat(Window window) {
    	if (StyleHelper.USE_SPECIAL_FORMAT){
	    	boolean hasDither = false;
	    	WindowManager.LayoutParams params = window.getAttributes();
			Log.addLog("StyleHelper: -------------- params: ", params);
			Log.addLog("StyleHelper: -------------- pixel format: ", params.format);
			if (params.format != StyleHelper.PIXEL_FORMAT){
		    	window.setFormat(StyleHelper.PIXEL_FORMAT);
			}
			hasDither = (params.flags & WindowManager.LayoutParams.FLAG_DITHER) > 0;
	    	Log.addLog("StyleHelper: -------------- hasDither=", hasDither);
	    	// setFlags changes only the bits in its mask. Passing FLAG_DITHER as the mask, and the
	    	// current flags with that bit cleared as the value, turns dithering off and leaves
	    	// every other flag as it was.
	    	window.setFlags(params.flags & ~WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.FLAG_DITHER);

	    	// The attributes are read again so the log shows the values now applied, not the copy
	    	// taken before the changes.
	    	params = window.getAttributes();
			hasDither = (params.flags & WindowManager.LayoutParams.FLAG_DITHER) > 0;
			Log.addLog("StyleHelper: -------------- [AFTER] pixel format: ", params.format);
	    	Log.addLog("StyleHelper: -------------- [AFTER] hasDither=", hasDither);
    	}
	}
    
    /**
     * Returns true when there was a drawable to start.
     */
    public static boolean startAnimation(AnimationDrawable animationDrawable){
    	boolean isStarted = false;
    	
    	if (animationDrawable != null){
    		animationDrawable.start();
    		isStarted = true;
    	}
    	
    	return isStarted;
	}
    
    public static void startFlashingAnimation(View view, Animation animation){  
    	if (view != null){
    		view.startAnimation(animation);
    	}
    }
    
    /**
     * Starts animation resource id only if the view is not already VISIBLE. The view becomes
     * VISIBLE in onAnimationStart, so it appears as the animation begins.
     */
    public static void startInAnimation(final View view, int id){
    	if (view != null){
 	    	if (!StyleHelper.isVisibility(view)){
	    		Animation anim = AnimationUtils.loadAnimation(view.getContext(), id);
	    		anim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationEnd(Animation animation) {
            		}

					public void onAnimationRepeat(Animation animation) {
						
					}

					public void onAnimationStart(Animation animation) {
						view.setVisibility(View.VISIBLE);
					}

        		});
	    		view.startAnimation(anim);
	    	}
    	}
    }
    
    /**
     * Skipped when the view is already GONE. The view is hidden only in onAnimationEnd, so the
     * exit animation plays in full before the view disappears.
     */
    public static void startOutAnimation(final View view, int id){
    	if (view != null){
	    	if (view.getVisibility() != View.GONE){
	    		Animation anim = AnimationUtils.loadAnimation(view.getContext(), id);
	    		anim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
						
					}

					public void onAnimationStart(Animation animation) {
						
					}

        		});
	    		view.startAnimation(anim);
	    		
	    	}
    	}
    }
    
    /**
     * Returns true when there was a drawable to stop.
     */
    public static boolean stopAnimation(AnimationDrawable animationDrawable){
    	boolean isStopped = false;
    	
    	if (animationDrawable != null){
    		animationDrawable.stop();
    		isStopped = true;
    	}
    	
    	return isStopped;
	}
    
    /**
     * Cancels the running animation, then clearAnimation detaches it from the view; a null view is
     * only logged.
     */
    public static void stopFlashingAnimation(View view){
    	Log.add("StyleHelper: stopFlashingAnimation view =", view);
    	if (view != null){
    		Animation animation = view.getAnimation();
    		if(animation != null){
    			animation.cancel();
    		}
    		view.clearAnimation();
    	}
    }
    
    /**
     * 86,400,000 ms; the int product fits in an int before it is widened to long.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
}
