/*
 * Builds short display names for group chat headers by cutting the last word of a name to its
 * initial and joining two such names with a comma.
 */
package com.meldevo.utils;

import android.text.TextUtils;

public class MessagingUtils {

    /**
     * e.g. John Doe and Jane Roe give John D, Jane R.
     */
    public static String getGroupTopBarDualName(String name1, String name2){
        return getShortenNameNoComma(name1)+", "+getShortenNameNoComma(name2);
    }

    /**
     * Splits on single spaces and keeps every word but the last. The last word is cut to its first
     * character when that is an ASCII letter or in 0x80 to 0xFF, e.g. John Doe gives John D. A
     * one-word name is returned unchanged, and null or empty gives an empty string.
     */
    public static String getShortenNameNoComma(String name){
        if(TextUtils.isEmpty(name)) return "";

        StringBuilder convertedName = new StringBuilder();
        String[] eachWord = name.split(" ");
        int len = eachWord.length;
        if(len>1){
            for(int i=0;i<len-1;i++){
                convertedName.append(eachWord[i]+" ");
            }

            char lastName = eachWord[len-1].charAt(0);
            boolean isFinalName =
                    ('A' <= lastName && lastName <= 'Z') ||
                            ('a' <= lastName && lastName <= 'z') ||
                            (0x80 <= lastName && lastName <= 0xFF);
            if(isFinalName) convertedName.append(lastName);
            else convertedName.append(eachWord[len-1]);
            name = convertedName.toString();
        }
        return name;
    }
}
