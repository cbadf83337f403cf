/*
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread named
 * gamebox-task, shared through INSTANCE. start() builds that executor once and later calls reuse
 * it; execute() before start() finds worker null and throws.
 */
package elvetia.gamebox;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background worker: one thread, running its tasks in order.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private ExecutorService worker;

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "gamebox-task");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public synchronized void execute(Runnable task) {
        worker.execute(task);
    }
}
