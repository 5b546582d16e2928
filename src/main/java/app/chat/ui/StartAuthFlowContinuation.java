/*
 * Holds the suspended state of MobileAuthApi.startAuthFlow. On resume it saves the result, sets
 * the sign bit of resultState, and re-enters startAuthFlow with itself.
 */
package app.chat.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartAuthFlowContinuation extends ContinuationImpl {
    public final MobileAuthApi service;
    public int resultState;
    public Object result;

    public StartAuthFlowContinuation(MobileAuthApi service, ContinuationImpl continuation) {
        super(continuation);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.service.startAuthFlow(null, null, null, this);
    }
}
