/*
 * Coroutine body that turns a list of rows into their ATM ids and queues them on the view model in
 * one call. create makes a fresh copy bound to a new continuation, invoke builds that copy and
 * runs its body at once, and invokeSuspend does the work. The body has no suspension point, so
 * invoke returns Unit after it finishes.
 */
package app.ui;

import core.Unit;
import collections.CollectionSizes;
import coroutines.Continuation;
import app.atm.AtmMapViewModel;
import app.atm.Row;
import app.coroutine.SuspendLambda;
import functions.ComposeFunction2;
import results.ResultKt;
import async.CoroutineScope;

import java.util.ArrayList;
import java.util.List;

public final class SaveAtmsCoroutine extends SuspendLambda implements ComposeFunction2 {
    public final AtmMapViewModel viewModel;
    public final List atms;

    public SaveAtmsCoroutine(AtmMapViewModel model, List values, Continuation continuation) {
        super(2, continuation);
        viewModel = model;
        atms = values;
    }

    @Override
    public final Continuation create(Continuation continuation, Object instance) {
        return new SaveAtmsCoroutine(viewModel, atms, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        SaveAtmsCoroutine instance = (SaveAtmsCoroutine)
                create((Continuation) continuation, (CoroutineScope) receiver);

        Unit value = Unit.INSTANCE;
        instance.invokeSuspend(value);
        return value;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        // throwOnFailure rethrows if the resume value carries a failure, before any row is read.
        ResultKt.throwOnFailure(input);
        // The starting capacity is the list's size, or 10 for an iterable that is not a
        // collection; an empty list still queues an empty id list.
        ArrayList ids = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(atms, 10));

        for (Row row : (List<Row>) atms) {
            ids.add(row.atm.id);
        }

        viewModel.queueAtmLookups(ids);
        return Unit.INSTANCE;
    }
}
