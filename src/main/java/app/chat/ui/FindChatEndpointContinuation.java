/*
 * Holds the suspended state of BaiChatFragment.findChatEndpoint, with iterator and site kept on
 * this object between suspensions. On resume it saves the value, sets resultState's sign bit, and
 * calls findChatEndpoint again.
 */
package app.chat.ui;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FindChatEndpointContinuation extends ContinuationImpl {
    public Iterator iterator;
    public ServiceSite site;
    public Object value;
    public final BaiChatFragment flow;
    public int resultState;

    public FindChatEndpointContinuation(BaiChatFragment chatFragment, ContinuationImpl completion) {
        super(completion);
        this.flow = chatFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.resultState |= 0x80000000;
        return BaiChatFragment.findChatEndpoint(this.flow, this);
    }
}
