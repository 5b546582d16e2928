/*
 * Holds the suspended state of BaiChatFragment.saveFile, keeping file and backupFile on this
 * object between suspensions. On resume it stores the value, sets resultState's sign bit, and
 * calls saveFile again with this continuation.
 */
package app.chat.ui;

import java.io.File;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveFileContinuation extends ContinuationImpl {
    public File file;
    public File backupFile;
    public Object value;
    public final BaiChatFragment flow;
    public int resultState;

    public SaveFileContinuation(BaiChatFragment chatFragment, ContinuationImpl completion) {
        super(completion);
        this.flow = chatFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.resultState |= 0x80000000;
        BaiChatFragment fragment = this.flow;
        return BaiChatFragment.saveFile(fragment, null, null, 0, this);
    }
}
