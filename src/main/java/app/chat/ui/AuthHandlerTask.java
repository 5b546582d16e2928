package app.chat.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Launched by ExternalAuthHandler.deliverTicket with kind 1 once an issued ticket expired; the body is startFlowTask, which clears the stored flow. */
public final class AuthHandlerTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExternalAuthHandler handler;
    public final int kind;
    public int label;

    public AuthHandlerTask(ExternalAuthHandler handler, Continuation completion, int kind) {
        super(2, completion);
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AuthHandlerTask(handler, completion, kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AuthHandlerTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                if (RetryLoopContinuationKt.startFlowTask(handler, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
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
