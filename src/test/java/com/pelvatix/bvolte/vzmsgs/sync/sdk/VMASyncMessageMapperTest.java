/*
 * Calls VMASyncMessageMapper.computeChecksum on one text with its address written in several forms
 * and expects one value. Differing line breaks give the same value, a changed word gives another,
 * and email addresses compare without regard to case.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message synced from the message store is matched to the phone's copy by its checksum; one
 * message must give one checksum whatever form its address takes.
 */
@RunWith(RobolectricTestRunner.class)
public class VMASyncMessageMapperTest {

    @Test
    public void oneMessageGivesOneChecksumWhateverTheFormOfItsAddress() {
        // KEY_MDN is set before getInstance and before any checksum, because the seven-digit case
        // takes its area code from the account number.
        ApplicationSettings.getInstance(RuntimeEnvironment.getApplication()).put(ApplicationSettings.KEY_MDN,
                "2125550100");
        VMASyncMessageMapper mapper = VMASyncMessageMapper.getInstance();

        long plain = mapper.computeChecksum("2125550123", "see you at 5");
        // A leading "+1", spaces, parentheses and hyphens must all leave the checksum unchanged.
        assertEquals(plain, mapper.computeChecksum("+1 (212) 555-0123", "see you at 5"));
        // a local 7-digit number is in the account's area code
        assertEquals(plain, mapper.computeChecksum("555-0123", "see you at 5"));
        // line breaks of the text do not count, its words do
        assertEquals(plain, mapper.computeChecksum("2125550123", "see you\r at 5"));
        // Changing one character of a word changes the checksum.
        assertNotEquals(plain, mapper.computeChecksum("2125550123", "see you at 6"));
        // Email addresses that differ only in letter case give the same checksum.
        assertEquals(mapper.computeChecksum("bob@example.org", "hi"), mapper.computeChecksum("Bob@Example.org", "hi"));
    }
}
