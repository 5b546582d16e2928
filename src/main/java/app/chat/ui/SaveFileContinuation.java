package app.chat.ui;

import java.io.File;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps file and backupFile across suspension points of saveFile.
 */
public final class SaveFileContinuation extends ContinuationImpl {
    public File file;
    public File backupFile;
    public Object value;
    public final ChatFragment flow;
    public int resultState;

    public SaveFileContinuation(ChatFragment chatFragment, ContinuationImpl completion) {
        super(completion);
        this.flow = chatFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit flags a resume, so saveFile continues from this frame.
        this.resultState |= 0x80000000;
        ChatFragment fragment = this.flow;
        return ChatFragment.saveFile(fragment, null, null, 0, this);
    }
}
