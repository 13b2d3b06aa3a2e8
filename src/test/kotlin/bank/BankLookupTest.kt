/*
 * Checks how BankLookup maps ATM names to bank codes for known banks, how it derives a code and
 * full name for unknown ones, and the display name built from that.
 */
package bank

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BankLookupTest {
    /**
     * Several of these names contain "Bank of India" or share words, so each must resolve to its
     * own bank rather than to the shorter match.
     */
    @Test fun knownBanksByPatternInOrder() {
        assertEquals("SBI", BankLookup.lookup("State Bank of India ATM").code)
        assertEquals("IOB", BankLookup.lookup("Indian Overseas Bank ATM").code)
        assertEquals("IB", BankLookup.lookup("Indian Bank ATM").code)
        assertEquals("UBI", BankLookup.lookup("Union Bank of India ATM").code)
        assertEquals("CBI", BankLookup.lookup("Central Bank of India ATM").code)
        assertEquals("BOI", BankLookup.lookup("Bank of India ATM").code)
        // Matching ignores case.
        assertTrue(BankLookup.lookup("hdfc atm").known)
    }

    @Test fun unknownBankDerivesCodeAndName() {
        // For an unknown name the trailing " - ATM" is cut from the full name. The code keeps the
        // letters, uppercased, and drops the punctuation and digits. A bare "ATM" keeps ATM as its
        // code.
        val b = BankLookup.lookup("XYZ-Co. 123 - ATM")
        assertFalse(b.known)
        assertEquals("XYZCO", b.code)
        assertEquals("XYZ-Co. 123", b.full)
        assertEquals("ATM", BankLookup.lookup("ATM").code)
    }

    @Test fun displayNameUsesCodeOrShortName() {
        // Known banks show their code plus " ATM". A name with no known bank is shown as given.
        assertEquals("HDFC ATM", BankLookup.displayName("HDFC Bank ATM"))
        assertEquals("SBI ATM", BankLookup.displayName("State Bank of India ATM"))
        assertEquals("Nagrik Sahakari ATM", BankLookup.displayName("Nagrik Sahakari ATM"))
    }
}
