/*
 * Coroutine body that finishes a BaiChatFragment download or save, with mode picking the action.
 * Mode 0 hides the download progress and mode 1 hides the save progress. Mode 2 also hides the
 * save progress, then starts a fresh PollJob in the fragment's scope and keeps it in saveJob.
 * Modes 1 and 2 act only while host.isAllowedHost() returns true.
 */
package app.chat.ui;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class FlowContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

  public final int mode;
  public final BaiChatFragment host;

  public FlowContinuation(BaiChatFragment host, Continuation $completion, int mode) {
    super(2, $completion);
    this.mode = mode;
    this.host = host;
  }

  @Override
  public final Continuation create(Object value, Continuation $completion) {
    switch (this.mode) {
      case 0: return new FlowContinuation(host, $completion, 0);
      case 1: return new FlowContinuation(host, $completion, 1);
    }

    return new FlowContinuation(host, $completion, 2);
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    switch (this.mode) {
      // Each call builds a new instance and runs it once with Unit.INSTANCE.
      case 0: return ((FlowContinuation)create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
      case 1: return ((FlowContinuation)create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    return ((FlowContinuation)create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    switch (this.mode) {
      case 0:
        // If the coroutine was resumed with a failure, this rethrows it before any UI is touched.
        ResultKt.throwOnFailure(result);

        host.hideDownloadProgress();
        return Unit.INSTANCE;
      case 1:
        ResultKt.throwOnFailure(result);

        if(host.isAllowedHost()) {
          host.hideSaveProgress();
        }

        return Unit.INSTANCE;
      default:
        ResultKt.throwOnFailure(result);

        if(host.isAllowedHost()) {
          host.hideSaveProgress();

          // Cancel the previous job before starting a new one.
          if(host.saveJob != null) {
            host.saveJob.cancel(null);
          }

          // The new job starts at once, with the default start mode and no extra context elements,
          // in host.coroutineScope.
          host.saveJob = BuildersKt.launch(host.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PollJob(host, null, 5));
        }

        return Unit.INSTANCE;
    }
  }
}
