/*
 * Holds the suspension state of a ServicesRepository.load call. On resumption it keeps the
 * delivered value, sets the resumed flag in state and re-enters load with null and itself as the
 * continuation.
 */
package app.chat.ui;

public final class AuthContinuationWithEnvironment extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public Environment2 environment;
  public Object result;
  public int state;

  public final ServicesRepository service;

  public AuthContinuationWithEnvironment(ServicesRepository service, kotlin.coroutines.Continuation $completion) {
    super($completion);
    this.service = service;
  }

  @Override
  public final Object invokeSuspend(Object p0) {
    result = p0;
    // Sign bit marks the continuation as resumed.
    state |= 1 << 31;
    return service.load(null, this);
  }
}
