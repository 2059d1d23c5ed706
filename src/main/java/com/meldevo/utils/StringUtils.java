package com.meldevo.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;

public class StringUtils {
	
	//******************************************************************************
	//method: SHA1
	//******************************************************************************
	public static String SHA1(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    byte[] sha1hash;
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}
	
	//******************************************************************************
	//method: capitalizeString
	//******************************************************************************
	public static String capitalizeString(String string) {
	  char[] chars = string.toLowerCase().toCharArray();
	  boolean found = false;
	  for (int i = 0; i < chars.length; i++) {
	    if (!found && Character.isLetter(chars[i])) {
	      chars[i] = Character.toUpperCase(chars[i]);
	      found = true;
	    } else if (Character.isWhitespace(chars[i]) || chars[i]=='.') {
	      found = false;
	    }
	  }
	  return String.valueOf(chars);
	}
	
	//******************************************************************************
	//method: convertToHex
	//******************************************************************************
	public static String convertToHex(byte[] data) {
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) {
	        int halfbyte = (b >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do {
	            buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
	            halfbyte = b & 0x0F;
	        } while (two_halfs++ < 1);
	    }
	    return buf.toString();
	}
	
	
	/**
	 * Create the duration text.
	 * 
	 * @param timeSeconds 	time elapsed in seconds
	 * @return string 		time in format MM:SS or HH:MM:SS if the duration text template has enough capacity (characters)
	 * 	 
	 */
	public static String createDurationText(long timeSeconds, char[] chars){
		int seconds = (int)timeSeconds % 60,
			minutes = (int)(timeSeconds / 60) % 60,
			hours = (int)(timeSeconds / 3600) % 99;
		int	capacity = chars.length,
			index = 0;
		
		//[HH:]MM:SS
		if (capacity > 5){	//room for hours
			if (hours < 10) {
				chars[index++] = '0';
				chars[index++] = Character.forDigit(hours, 10);
			} else if (hours > 99){
				chars[index++] = '0';	//HH overflow, don't show correct hours
				chars[index++] = '0';
			} else {
				chars[index++] = Character.forDigit(hours / 10, 10);
				chars[index++] = Character.forDigit(hours % 10, 10);
			}
			chars[index++] = ':';
		}
		if (minutes < 10) { //M values must be 0M or digit
			chars[index++] = '0';	//0
			chars[index++] = Character.forDigit(minutes, 10);
		} else {
			chars[index++] = Character.forDigit(minutes / 10, 10);	//XM
			chars[index++] = Character.forDigit(minutes % 10, 10);
		}
		chars[index++] = ':';
		if (seconds < 10) { //SS values must be 0S or digit
			chars[index++] = '0';	//0
			chars[index++] = Character.forDigit(seconds, 10);
		} else {
			chars[index++] = Character.forDigit(seconds / 10, 10); //XS
			chars[index++] = Character.forDigit(seconds % 10, 10);
		}
		return new String(chars);
	}
	
	//******************************************************************************
	//method: findUrlInString
	//******************************************************************************
	public static String findUrlInString(String str) {
		if (TextUtils.isEmpty(str))
			return null;
		String[] arr = str.split("(\\n|(\\s+))");	//split string by whitespace or new lines. returns words
		for (String word : arr){

			Matcher matcher = Patterns.WEB_URL.matcher(word);
			boolean matched = matcher.matches();
			
			if (matched) {
				if (!(URLUtil.isHttpUrl(word) || URLUtil.isHttpsUrl(word))){	// not correct url - has no scheme
					word = "http://" + word;
				}
				return word;	//returns the first url
			}
		}
		return null;
	}
	
	/**
	 * Creates short name for contact. If the surname starts with a Latin letter it is shortened
	 * to that letter and a dot ('first_name s.'), otherwise the name is kept as it is.
	 * @param name
	 * @return
	 */
	public static String getShortenName(String name) {
		String shortenName;
		if (TextUtils.isEmpty(name)) {
			shortenName = "";
		} else {
			StringBuilder builder = new StringBuilder();
			String[] nameParts = name.split(" ");
			boolean isSurnameLatin = false;
			if (nameParts.length > 1) {
				for (int i = 0; i < nameParts.length - 1; i++) {
					builder.append(nameParts[i] + " ");
				}
				isSurnameLatin = isSurnameLatinSymbol(nameParts[nameParts.length - 1].charAt(0));
				if (isSurnameLatin) {
					char surnameFirstChar = nameParts[nameParts.length - 1].charAt(0);
					//adding only the first letter of surname
					builder.append(surnameFirstChar);
					builder.append(".");
				} else {
					builder.append(nameParts[nameParts.length - 1]);
				}
				shortenName = builder.toString();
			} else {
				shortenName = name;
			}
		}
		return shortenName;
	}

	/**
	 * Covers A-Z, a-z and the Latin-1 range U+0080 to U+00FF.
	 */
	private static boolean isSurnameLatinSymbol(char c) {
		//compares char codes instead of using a regular expression
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '\u0080' && c <= '\u00ff');
	}
}
