/*
 * Holds the suspended state of BaiChatFragment.refreshConfig, with environment kept here between
 * suspensions. On resume it saves the result, sets resultState's sign bit, and re-enters
 * refreshConfig with this object.
 */
package app.chat.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshConfigContinuation extends ContinuationImpl {
    public Environment2 environment;
    public Object result;
    public final BaiChatFragment fragment;
    public int resultState;

    public RefreshConfigContinuation(BaiChatFragment fragment, ContinuationImpl completion) {
        super(completion);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultState |= 0x80000000;
        return BaiChatFragment.refreshConfig(this.fragment, this);
    }
}
