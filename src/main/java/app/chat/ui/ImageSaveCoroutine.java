package app.chat.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Launched by the environment switch; the body is dropFlowOfOtherEnvironment. */
public final class ImageSaveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExternalAuthHandler handler;
    public final Environment2 environment;
    public int label;

    public ImageSaveCoroutine(ExternalAuthHandler handler, Environment2 environment, Continuation completion) {
        super(2, completion);
        this.handler = handler;
        this.environment = environment;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ImageSaveCoroutine(handler, environment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ImageSaveCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                if (ExternalAuthShimsKt.dropFlowOfOtherEnvironment(handler, environment, this) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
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
