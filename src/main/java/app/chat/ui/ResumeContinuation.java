/*
 * Continuation object for NetworkCache.fetchData. invokeSuspend stores the resumed result, sets
 * the top bit of state, and calls fetchData again with itself as the continuation.
 */
package app.chat.ui;

import app.net.NetworkCache;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Object resultValue;
    public int state;
    public final NetworkCache owner;

    public ResumeContinuation(NetworkCache owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.fetchData(null, this);
    }
}
