package app.chat.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Launched by ExternalAuthHandler.launchPending; the body is completePendingFlow. */
public final class SuspendTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExternalAuthHandler handler;
    public final String flowId;
    public int label;

    public SuspendTask(ExternalAuthHandler handler, String flowId, Continuation completion) {
        super(2, completion);
        this.handler = handler;
        this.flowId = flowId;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SuspendTask(handler, flowId, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SuspendTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                if (SuspendTaskKt.completePendingFlow(handler, flowId, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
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
