/*
 * Builds one okhttp connection pool on the task runner of the given scheduler, so the pool's
 * cleanup tasks run on that runner.
 */
package http;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.connection.RealConnectionPool;
import tasks.TaskScheduler;

/** okhttp's connection pool with its defaults: 5 idle connections kept for 5 minutes. */
public final class ConnectionStore {
    public final RealConnectionPool pool;

    public ConnectionStore(TaskScheduler scheduler) {
        this.pool = new RealConnectionPool(scheduler.runner, 5, 5, TimeUnit.MINUTES);
    }
}
