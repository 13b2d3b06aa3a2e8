/*
 * Holds one immutable report row: a name, a status, a Long at value and two flags.
 */
package app.ui

internal data class MyRepRow(val name: String, val status: String, val at: Long, val accepted: Boolean, val test: Boolean)
