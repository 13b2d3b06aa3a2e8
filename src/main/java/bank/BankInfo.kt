/*
 * Describes a bank by short code, full name and color; known is true only when a lookup pattern
 * matched.
 */
package bank

import androidx.compose.ui.graphics.Color

data class Bank(val code: String, val full: String, val color: Color, val known: Boolean)
