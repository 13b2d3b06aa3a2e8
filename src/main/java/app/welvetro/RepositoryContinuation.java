/*
 * Resume frame for AuthRepository.load. invokeSuspend stores the resume value in result, sets
 * label's sign bit to mark a resumed call, and re-enters load with null and itself.
 */
package app.welvetro;

import app.coroutine.ContinuationImpl;
import app.lambdas.AuthRepository;
import coroutines.Continuation;

public final class RepositoryContinuation extends ContinuationImpl {
    public final AuthRepository repository;
    public Object result;
    public int label;

    public RepositoryContinuation(AuthRepository repository, Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.repository.load(null, this);
    }
}
