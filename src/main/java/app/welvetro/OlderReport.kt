/*
 * Holds an earlier ATM status and its age in whole minutes.
 */
package app.welvetro

internal data class OlderReport(val status: String, val minsAgo: Int)
