// Stand-in for kotlinx-coroutines-play-services' Task.await (the bridge from Play services' Task to
// coroutines), which is not served here; it awaits the stand-in Task.
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.Task

/** The task's result; throws its exception when it failed. */
suspend fun <T> Task<T>.await(): T = getResult()
