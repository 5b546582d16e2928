/*
 * Holds the suspension state of a ServicesRepository.refresh call. When it resumes, it stores the
 * delivered value, marks itself resumed and calls refresh again with a null first argument and
 * itself as the continuation.
 */
package app.chat.ui;

public final class AuthContinuationWithDelegate extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Environment2 environment;
  public Object result;
  public int state;

  public final ServicesRepository service;

  public AuthContinuationWithDelegate(ServicesRepository service, kotlin.coroutines.Continuation $completion) {
    super($completion);
    this.service = service;
  }

  @Override
  public final Object invokeSuspend(Object p0) {
    result = p0;
    // Sign bit marks the continuation as resumed.
    state |= 1 << 31;
    return service.refresh(null, this);
  }
}
