/*
 * Continuation for a suspended JsBridge.saveBlobData call. When it resumes, it records the
 * delivered value, marks itself resumed and calls saveBlobData again with settings, three null
 * arguments, false and itself.
 */
package app.chat.ui;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsContinuation extends ContinuationImpl {
  public Object value;
  public int labelState;

  public boolean flag1;
  public boolean flag2;

  public final JsBridge settings;

  public SettingsContinuation(JsBridge settings, Continuation completion) {
    super(completion);
    this.settings = settings;
  }

  @Override
  public final Object invokeSuspend(Object value) {
    this.value = value;
    // Sign bit marks the continuation as resumed.
    this.labelState |= 1 << 31;
    return JsBridge.saveBlobData(settings, null, null, null, false, this);
  }
}
