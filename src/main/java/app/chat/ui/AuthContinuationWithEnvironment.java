package app.chat.ui;

/**
 * Resume point for a suspended call that is re-entered through service.g; the environment field is
 * held across the suspension.
 */
public final class AuthContinuationWithEnvironment extends n3.c_2 {
  public Environment2 environment;
  public Object result;
  public int state;

  public final androidx.emoji2.text.u_2 service;

  public AuthContinuationWithEnvironment(androidx.emoji2.text.u_2 service, n3.c_2 $completion) {
    super($completion);
    this.service = service;
  }

  @Override
  public final Object g(Object p0) {
    result = p0;
    // Sign bit marks the continuation as resumed.
    state |= 1 << 31;
    // Re-enters with this instance so the call picks up from the saved state.
    return service.g(null, this);
  }
}
