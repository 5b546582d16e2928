/*
 * Holds the suspended state of MobileAuthApi.executeRequest. On resume it stores the incoming
 * result, sets the sign bit of resultState, and calls executeRequest again with itself as the
 * continuation.
 */
package app.chat.ui;

import java.io.IOException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExecuteRequestContinuation extends ContinuationImpl {
    public final MobileAuthApi service;
    public int resultState;
    public Object result;

    public ExecuteRequestContinuation(MobileAuthApi service, ContinuationImpl continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.service.executeRequest(null, this);
    }
}
