/*
 * Coroutine body that splits the stored rows into chunks of at most 40 and gathers every row's ATM
 * id back into one flat list in original order. It then passes that list to queueAtmLookups once.
 * invoke creates a fresh instance for the continuation and runs invokeSuspend directly, returning
 * Unit.
 */
package app.ui;

import core.Unit;
import collections.CollectionSizes;
import collections.ListChunks;
import coroutines.Continuation;
import app.atm.AtmMapViewModel;
import app.atm.Row;
import app.coroutine.SuspendLambda;
import functions.ComposeFunction2;
import results.ResultKt;
import async.CoroutineScope;

import java.util.ArrayList;

public final class SaveItemsCoroutine extends SuspendLambda implements ComposeFunction2 {
    public final AtmMapViewModel viewModel;
    public final ArrayList items;

    public SaveItemsCoroutine(AtmMapViewModel model, ArrayList list, Continuation continuation) {
        super(2, continuation);
        viewModel = model;
        items = list;
    }

    @Override
    public final Continuation create(Continuation continuation, Object instance) {
        return new SaveItemsCoroutine(viewModel, items, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        SaveItemsCoroutine instance = (SaveItemsCoroutine)
                create((Continuation) continuation, (CoroutineScope) receiver);

        Unit value = Unit.INSTANCE;
        instance.invokeSuspend(value);
        return value;
    }

    @Override
    public final Object invokeSuspend(Object input) {
        ResultKt.throwOnFailure(input);
        // For 95 rows, chunked yields three lists of 40, 40 and 15, and the loop below still sends
        // all 95 ids in a single call.
        Iterable chunks = ListChunks.chunked(items, 40);
        // The starting capacity is the chunk count, 3 in that example, and the list grows to hold
        // every id.
        ArrayList ids = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(chunks, 10));

        // Each chunk is a list of rows, and every row's id is queued.
        for (Object chunk : chunks) {
            for (Row row : (Iterable<Row>) chunk) {
                ids.add(row.atm.id);
            }
        }

        viewModel.queueAtmLookups(ids);
        return Unit.INSTANCE;
    }
}
