package bank

import androidx.compose.ui.graphics.Color

object BankLookup {
    /**
     * The first matching pattern wins, so order matters: "indian overseas" must come before
     * "indian bank", or IOB names would resolve as IB, and "union bank" and "central bank" before
     * "bank of india", which their full names contain.
     */
    val banks = listOf(
        Triple(Regex("state bank|\\bsbi\\b", RegexOption.IGNORE_CASE), "SBI" to "State Bank of India", 0xFF2D6FD6L),
        Triple(Regex("hdfc", RegexOption.IGNORE_CASE), "HDFC" to "HDFC Bank", 0xFF0B3D91L),
        Triple(Regex("baroda|\\bbob\\b|dena", RegexOption.IGNORE_CASE), "BOB" to "Bank of Baroda", 0xFFF26522L),
        Triple(Regex("icici", RegexOption.IGNORE_CASE), "ICICI" to "ICICI Bank", 0xFFB02A30L),
        Triple(Regex("axis", RegexOption.IGNORE_CASE), "AXIS" to "Axis Bank", 0xFF97144DL),
        Triple(Regex("kotak", RegexOption.IGNORE_CASE), "KOTAK" to "Kotak Mahindra Bank", 0xFFE2231AL),
        Triple(Regex("canara", RegexOption.IGNORE_CASE), "CANARA" to "Canara Bank", 0xFF0091D5L),
        Triple(Regex("punjab national|\\bpnb\\b", RegexOption.IGNORE_CASE), "PNB" to "Punjab National Bank", 0xFFA2002DL),
        Triple(Regex("union bank|corporation bank|andhra bank", RegexOption.IGNORE_CASE), "UBI" to "Union Bank of India", 0xFFD71920L),
        Triple(Regex("idbi", RegexOption.IGNORE_CASE), "IDBI" to "IDBI Bank", 0xFF00836CL),
        Triple(Regex("\\byes bank", RegexOption.IGNORE_CASE), "YES" to "Yes Bank", 0xFF0B4EA2L),
        Triple(Regex("indusind", RegexOption.IGNORE_CASE), "IIB" to "IndusInd Bank", 0xFF8B1D41L),
        Triple(Regex("idfc", RegexOption.IGNORE_CASE), "IDFC" to "IDFC FIRST Bank", 0xFF9C1D27L),
        Triple(Regex("central bank", RegexOption.IGNORE_CASE), "CBI" to "Central Bank of India", 0xFFC8102EL),
        Triple(Regex("bank of india|\\bboi\\b", RegexOption.IGNORE_CASE), "BOI" to "Bank of India", 0xFFF7941DL),
        Triple(Regex("indian overseas", RegexOption.IGNORE_CASE), "IOB" to "Indian Overseas Bank", 0xFF1F4E9CL),
        Triple(Regex("indian bank", RegexOption.IGNORE_CASE), "IB" to "Indian Bank", 0xFF1B4F9CL),
        Triple(Regex("federal", RegexOption.IGNORE_CASE), "FED" to "Federal Bank", 0xFF1C3F94L),
        Triple(Regex("rbl", RegexOption.IGNORE_CASE), "RBL" to "RBL Bank", 0xFF21409AL),
        Triple(Regex("bandhan", RegexOption.IGNORE_CASE), "BDN" to "Bandhan Bank", 0xFFD4202AL),
        Triple(Regex("india post|ippb", RegexOption.IGNORE_CASE), "IPPB" to "India Post Payments Bank", 0xFFC4161CL),
        Triple(Regex("co-?op|nagrik|sahakari|gramin", RegexOption.IGNORE_CASE), "CO-OP" to "Co-operative Bank", 0xFF2F855AL)
    )

    fun lookup(name: String): Bank {
        for ((pattern, meta, color) in banks) {
            if (pattern.containsMatchIn(name)) {
                // Colors are stored as ARGB longs with full alpha, so Color(Long) needs no extra
                // alpha.
                return Bank(meta.first, meta.second, Color(color), true)
            }
        }
        // Unknown bank: derive a code from the first two words of the name
        val stripped = name.replace(Regex("\\batm\\b", RegexOption.IGNORE_CASE), "")
        // Digits and punctuation become spaces, so "XYZ-Co. 123" yields the words XYZ and Co.
        val letters = stripped.replace(Regex("[^A-Za-z ]"), " ").trim()
        val words = letters.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val auto = words.take(2).joinToString("") { w -> w[0].uppercase() + w.drop(1).lowercase() }
        // If no letters remain, for example the name was only "ATM", the code falls back to "ATM".
        val code = if (auto.isNotEmpty()) auto.uppercase() else "ATM"
        // Removes the word "atm" together with a surrounding dash and spaces, so "Foo Bank - ATM"
        // gives "Foo Bank". A name that becomes empty falls back to "ATM".
        val full = name.replace(Regex("\\s*-?\\s*\\batm\\b\\s*", RegexOption.IGNORE_CASE), " ").trim().ifEmpty { "ATM" }
        return Bank(code, full, Color(0xFF475569L), false)
    }

    // Long full names give way to a short bank code, others keep the full name
    fun displayName(name: String): String {
        val b = lookup(name)
        // Co-operative and unrecognised names are returned unchanged, with no "ATM" suffix added.
        if (b.code == "CO-OP" || !b.known) return name
        // The full name is used when it is at most 16 characters long ("HDFC Bank" becomes "HDFC")
        // or when the code is longer than five characters. Otherwise the code is used ("SBI").
        val brand = if (b.code.length > 5 || b.full.length <= 16) b.full.removeSuffix(" Bank") else b.code
        return "$brand ATM"
    }
}
