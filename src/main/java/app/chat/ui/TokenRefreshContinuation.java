package app.chat.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Launched by MainActivity for a chat.example://oauth/google return; the body is refreshToken. A null reason counts as "". */
public final class TokenRefreshContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExternalAuthHandler handler;
    public final String flowId;
    public final boolean success;
    public final String reason;
    public int label;

    public TokenRefreshContinuation(ExternalAuthHandler handler, String flowId, boolean success, String reason, Continuation completion) {
        super(2, completion);
        this.handler = handler;
        this.flowId = flowId;
        this.success = success;
        this.reason = reason;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new TokenRefreshContinuation(handler, flowId, success, reason, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((TokenRefreshContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                if (TokenRefreshContinuationKt.refreshToken(handler, flowId, success, reason == null ? "" : reason, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
