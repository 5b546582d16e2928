/*
 * Wraps an okhttp TaskRunner so it can be handed to ConnectionStore; shared wraps
 * TaskRunner.INSTANCE.
 */
package tasks;

import okhttp3.internal.concurrent.TaskRunner;

/** okhttp's task runner. */
public final class TaskScheduler {
    /** The runner okhttp shares between its clients. */
    public static final TaskScheduler shared = new TaskScheduler(TaskRunner.INSTANCE);

    public final TaskRunner runner;

    public TaskScheduler(TaskRunner runner) {
        this.runner = runner;
    }
}
