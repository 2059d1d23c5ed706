/*
 * Holds the values read from a message-summary NOTIFY body. parse splits the body on CRLF, takes
 * each line's header name before its first colon, and reads Messages-Waiting as a yes/no flag. It
 * keeps the raw Voice-Message value and takes the number before its first slash as the new-message
 * count. parse leaves oldVoiceMessageCount at 0.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

public class MwiEvent
{
    public boolean isMessageWaiting;
    public int newVoiceMessageCount;
    public int oldVoiceMessageCount;
    public String voiceMessage;
    
    /**
     * parse the MWI text body from the notify 
     * @param txt the notify body
     * @return <code>null</code> if unable to parse, otherwise returns a MwiEvent object
     */
    public static MwiEvent parse(String txt)
    {
        MwiEvent mwiEvent = null;
        
        try
        {
            if(!TextUtils.isEmpty(txt))
            {
                // Sample text
                // Messages-Waiting: yes
                // Message-Account: sip:[user]@mobileip.example
                // Voice-Message: 4/5 (2/0)
                // Fax-Message: 0/140
                
                MwiEvent parsedEvent = new MwiEvent();
                
                // Only CRLF separates lines; a body using bare LF is read as a single line split
                // at its first colon.
                String[] lines = txt.split("\r\n");
                
                for(String line: lines)
                {
                    int separatorIndex = line.indexOf(':');
                    
                    // A line whose colon is its last character, such as "Messages-Waiting:", is
                    // skipped and its field keeps its default.
                    if(separatorIndex > -1 && separatorIndex < (line.length() - 1))
                    {
                        String headerName = line.substring(0, separatorIndex);
                        String headerValue = line.substring(separatorIndex + 1).trim();
                        
                        Log.addLog("MwiEvent: parse: header: ", headerName, "=", headerValue);
                        
                        if("Messages-Waiting".equalsIgnoreCase(headerName))
                        {
                            // Any value other than "yes", in any case, sets the flag to false.
                            if("yes".equalsIgnoreCase(headerValue))
                            {
                                parsedEvent.isMessageWaiting = true;
                            }
                            else
                            {
                                parsedEvent.isMessageWaiting = false;
                            }
                        }
                        else if("voice-message".equalsIgnoreCase(headerName))
                        {
                            parsedEvent.voiceMessage = headerValue;
                            
                            // pick out the new message count
                            // Voice-Message: 4/5 (2/0)
                            
                            int slashIndex = headerValue.indexOf('/');
                            
                            if(slashIndex > -1)
                            {
                                try
                                {
                                    parsedEvent.newVoiceMessageCount = Integer.parseInt(headerValue.substring(0, slashIndex).trim());
                                }
                                catch(Exception e)
                                {
                                    Log.printStackTrace(e);
                                }
                            }
                        }
                    }
                }
                
                // An object is returned even when no line matched a known header, with every field
                // at its default.
                mwiEvent = parsedEvent;
            }
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        
        return mwiEvent;
    }
}
