/*
 * Splits a multipart body into MimePart objects using its boundary lines. Text before the first
 * boundary is dropped. Each "--boundary" line closes the part being collected, if any, and opens a
 * new one, and the "--boundary--" line closes the last part. Lines are rejoined with CRLF, so each
 * part's text ends in CRLF before MimePart.parse turns it into headers and a body.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class MimeMultiPart
{
    private final ArrayList<MimePart> parts = new ArrayList<>();
    
    public static MimeMultiPart parse(final String body, final String boundary) throws IOException
    {
        final MimeMultiPart multiPart = new MimeMultiPart();
        
        // With boundary "abc", the opening marker is "--abc" and the closing marker is "--abc--".
        // Lines must equal these exactly, so trailing spaces stop a match.
        final String boundaryBegin = "--" + boundary;
        final String boundaryEnd = boundaryBegin + "--";
        
        final BufferedReader reader = new BufferedReader(new StringReader(body));
        String line;
        StringBuffer partBuffer = null;
        do
        {
            line = reader.readLine();
            if(line != null)
            {
                // Because readLine strips line terminators, boundaries are found whether the body
                // uses CRLF or LF.
                if(boundaryBegin.equals(line))
                {
                    // beginning of the part
                    if(partBuffer == null)
                    {
                        // content before first boundary - ignore
                    }
                    else
                    {
                        final String partBody = partBuffer.toString();
                        final MimePart part = MimePart.parse(partBody);
                        multiPart.parts.add(part);
                    }

                    // A fresh buffer starts the next part; until the first boundary, partBuffer
                    // stays null and lines are skipped.
                    partBuffer = new StringBuffer();
                }
                else if(boundaryEnd.equals(line))
                {
                    // end of the multi part
                    if(partBuffer == null)
                    {
                        // content before first boundary - ignore
                    }
                    else
                    {
                        final String partBody = partBuffer.toString();
                        final MimePart part = MimePart.parse(partBody);
                        multiPart.parts.add(part);
                    }
                }
                else
                {
                    if(partBuffer == null)
                    {
                        // ignore data, not part of any part
                    }
                    else
                    {
                        partBuffer.append(line);
                        partBuffer.append("\r\n");
                    }
                }
            }
        } while(line != null);
        
        return multiPart;
    }
    
    /**
     * Returns the internal list itself, so changes made by the caller alter this object.
     */
    public List<MimePart> getPars()
    {
        return parts;
    }
}
