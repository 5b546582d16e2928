package app.chat.ui;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Coroutine body that reads the DownloadManager status column for a single download ID. It yields
 * an Integer or null.
 */
public final class DownloadStatusQuery extends n3.h implements u3.p_2 {

    public final DownloadManager downloadManager;
    public final long downloadId;

    public Object scope;

    public DownloadStatusQuery(DownloadManager downloadManager, long downloadId, l3.c_2 continuation) {
        super(continuation);

        this.downloadManager = downloadManager;
        this.downloadId = downloadId;
    }

    @Override
    public final l3.c_2 a(Object scope, l3.c_2 continuation) {
        DownloadStatusQuery downloadStatusQuery = new DownloadStatusQuery(
                this.downloadManager,
                this.downloadId,
                continuation);

        downloadStatusQuery.scope = scope;
        return downloadStatusQuery;
    }

    @Override
    public final Object c(Object scope, Object continuation) {
        // Each call builds a fresh instance and runs it immediately.
        return ((DownloadStatusQuery) a((d4.s_2) scope, (l3.c_2) continuation)).g(h3.f_2.c);
    }

    @Override
    public final Object g(Object result) {
        s4.l_2.T(result);

        Object value;
        try {
            Cursor cursor = this.downloadManager.query(new DownloadManager.Query()
                    .setFilterById(this.downloadId));

            if (cursor == null) {
                value = null;
            } else {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndex returns -1 when the column is absent, which gives null.
                        int index = cursor.getColumnIndex("status");
                        value = index >= 0 ? Integer.valueOf(cursor.getInt(index)) : null;
                    } else {
                        // An empty cursor, meaning no download with this ID, gives null.
                        value = null;
                    }
                } catch (Throwable throwable) {
                    r0.a_2.e(cursor, throwable);
                    throw throwable;
                }
                // The cursor is closed here only on the normal path.
                cursor.close();
            }
        } catch (Throwable throwable) {
            value = s4.l_2.l(throwable);
        }

        // A failed query yields null.
        return !(value instanceof h3.b_2) ? value : null;
    }
}
