/*
 * Parses one MIME part. Header lines run up to the first empty line; each is split at its first
 * colon into a name and a trimmed value, and lines without a colon are skipped. All later lines
 * form the body, each ending in CRLF. For example, the text "Content-Type: text/plain", an empty
 * line and "hi" gives header Content-Type = "text/plain" and body "hi\r\n".
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

public class MimePart
{
    private static final String CRLF = "\r\n";
    private String body;
    /**
     * Keys are stored as written, so getHeader is case-sensitive. A repeated header keeps only its
     * last value.
     */
    private final HashMap<String, String> headers = new HashMap<> ();
    
    public static MimePart parse(final String text) throws IOException
    {
        final BufferedReader reader = new BufferedReader(new StringReader(text));
        String line;
        
        final MimePart part = new MimePart();
        final StringBuffer bodyBuffer = new StringBuffer();
        
        boolean isProcessingHeaders = true;
        
        do
        {
            line = reader.readLine();
            if(line == null)
            {
                // The body stays null rather than empty when no line follows the blank separator.
                if(bodyBuffer.length() > 0)
                {
                    part.body = bodyBuffer.toString();
                }
            }
            else
            {
                if(isProcessingHeaders)
                {
                    if("".equals(line))
                    {
                        isProcessingHeaders = false;
                    }
                    else
                    {
                        int separatorIndex = line.indexOf(':');
                        if(separatorIndex > -1)
                        {
                            // Only the value is trimmed; a name written as "Content-Type :" keeps
                            // its trailing space and will not match "Content-Type".
                            String headerName = line.substring(0, separatorIndex);
                            
                            separatorIndex++;
                            String headerValue = line.substring(separatorIndex);
                            part.headers.put(headerName, headerValue.trim());
                        }
                    }
                }
                else
                {
                    bodyBuffer.append(line);
                    bodyBuffer.append(CRLF);
                }
            }
        } while(line != null);
        
        return part;
    }

    public String getBody()
    {
        return body;
    }
    
    public String getHeader(String name)
    {
        return headers.get(name);
    }
}
