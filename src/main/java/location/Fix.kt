package location

/** One location fix: degrees and the accuracy radius in metres. */
data class Fix(val lat: Double, val lng: Double, val acc: Double)
