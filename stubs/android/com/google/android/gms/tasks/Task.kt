// Stand-in for Play services' Task (com.google.android.gms.tasks), which is not served here. The
// stand-in location calls finish their work before they return, so every Task is already complete.
package com.google.android.gms.tasks

/** The finished outcome of a call: its result, or the exception it failed with. */
class Task<T>(private val result: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean get() = exception == null

    /** The result; throws the call's exception when it failed. */
    @Suppress("UNCHECKED_CAST")
    fun getResult(): T {
        // Play services wraps it in RuntimeExecutionException instead.
        exception?.let { throw it }
        return result as T
    }
}
