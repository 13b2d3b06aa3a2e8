/*
 * Reads the bundled atms_snapshot.json asset through the view model's application and parses it
 * with SnapshotParser. It is built as a two-argument suspend lambda. invoke makes a fresh instance
 * through create, stores the first argument as scope, then runs invokeSuspend at once with a Unit
 * result. Any read or parse failure returns null.
 */
package app.atm

import android.app.Application
import app.remote.SnapshotParser
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class LoadAtmSnapshot(val viewModel: AtmMapViewModel, completion: Continuation<Any?>?) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task = LoadAtmSnapshot(viewModel, completion as Continuation<Any?>)
        task.scope = value
        return task
    }

    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        // Rethrows a failure passed in before any reading starts.
        `$result`.getOrThrow()
        // Any failure while reading or parsing the bundled snapshot yields null
        return runCatching {
            val text = viewModel.getApplication<Application>().assets.open("atms_snapshot.json").bufferedReader().use { it.readText() }
            SnapshotParser.parse(text)
        }.getOrNull()
    }

    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        return (create(p1, p2 as Continuation<*>) as LoadAtmSnapshot).invokeSuspend(Result.success(Unit))
    }
}
