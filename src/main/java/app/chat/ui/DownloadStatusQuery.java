/*
 * Looks up one DownloadManager entry by its id and returns the entry's status column as an
 * Integer, as a coroutine body that runs once per created instance. create copies the manager and
 * id into a new instance and stores the scope. invoke builds that instance and runs invokeSuspend
 * at once, which does the blocking cursor query. Every failure path ends in null rather than an
 * error: a null cursor, an empty cursor, a missing column or a thrown exception.
 */
package app.chat.ui;

import android.app.DownloadManager;
import android.database.Cursor;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DownloadStatusQuery extends SuspendLambda implements Function2<Object, Object, Object> {

    public final DownloadManager downloadManager;
    public final long downloadId;

    public Object scope;

    public DownloadStatusQuery(DownloadManager downloadManager, long downloadId, Continuation continuation) {
        super(2, continuation);

        this.downloadManager = downloadManager;
        this.downloadId = downloadId;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        DownloadStatusQuery downloadStatusQuery = new DownloadStatusQuery(
                this.downloadManager,
                this.downloadId,
                continuation);

        downloadStatusQuery.scope = scope;
        return downloadStatusQuery;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DownloadStatusQuery) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);

        Object value;
        try {
            // The id filter narrows the cursor to the row for downloadId, so only the first row is
            // read.
            Cursor cursor = this.downloadManager.query(new DownloadManager.Query()
                    .setFilterById(this.downloadId));

            if (cursor == null) {
                value = null;
            } else {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("status");
                        // getColumnIndex gives -1 when the column is absent, and that case is
                        // mapped to null instead of calling getInt with a bad index.
                        value = index >= 0 ? Integer.valueOf(cursor.getInt(index)) : null;
                    } else {
                        value = null;
                    }
                } catch (Throwable throwable) {
                    // closeFinally closes the cursor while keeping the original throwable. The
                    // rethrow then lands in the outer catch and becomes a failure value.
                    CloseableKt.closeFinally(cursor, throwable);
                    throw throwable;
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            value = ResultKt.createFailure(throwable);
        }

        // A failed query yields null.
        return !(value instanceof Result.Failure) ? value : null;
    }
}
