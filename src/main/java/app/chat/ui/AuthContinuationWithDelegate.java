package app.chat.ui;

/**
 * Matches AuthContinuationWithEnvironment, but on resume it re-enters service.h instead of
 * service.g.
 */
public final class AuthContinuationWithDelegate extends n3.c_2 {
  public Environment2 environment;
  public Object result;
  public int state;

  public final androidx.emoji2.text.u_2 service;

  public AuthContinuationWithDelegate(androidx.emoji2.text.u_2 service, n3.c_2 $completion) {
    super($completion);
    this.service = service;
  }

  @Override
  public final Object g(Object p0) {
    result = p0;
    // Sign bit marks the continuation as resumed.
    state |= 1 << 31;
    // This instance is passed so the call continues from the saved state.
    return service.h(null, this);
  }
}
