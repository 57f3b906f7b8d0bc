package task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background executor: a shared pool for independent tasks (execute/submit) and one
 * serial queue for tasks that must run one after another (addTask, getSingleThread).
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(factory("task-pool"));
    private final ExecutorService queue = Executors.newSingleThreadExecutor(factory("task-queue"));

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** The serial queue: tasks added here run one at a time, in order. */
    public static TaskExecutor getTaskQueue() {
        return INSTANCE;
    }

    public static Executor getExecutor() {
        return INSTANCE.pool;
    }

    public static Executor getThreadPool() {
        return INSTANCE.pool;
    }

    public static Executor getSingleThread() {
        return INSTANCE.queue;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }

    public void addTask(Runnable task) {
        queue.execute(task);
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
