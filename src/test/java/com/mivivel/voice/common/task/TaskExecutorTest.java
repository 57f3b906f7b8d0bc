/*
 * Checks the task framework's threading rules. A task's execute runs off the main thread, and its
 * callback result or exception is delivered on the main looper's thread. Tasks added to the task
 * queue finish in the order they were added. Callbacks only run when the test drains Robolectric's
 * main looper, which idleUntil does while polling a condition.
 */
package com.mivivel.voice.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import task.TaskExecutor;

/** A task's result or exception reaches its callback on the main thread; the queue runs in order. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after about 5000 ms and returns silently; the test's own assertions then report
        // what never arrived.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when it is idled, so each poll drains
            // it before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void aResultReachesOnSuccessOnTheMainThread() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        TaskStatus task = new TaskStatus() {
            @Override
            public void execute() {
                // Reports whether execute ran on the main looper; the expected "done:false" shows
                // it ran on a worker thread.
                handleCallback("done:" + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        task.setCallback(new TaskCallback<String>() {
            @Override
            public void onSuccess(String s) {
                thread.set(Thread.currentThread());
                result.set(s);
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
        TaskExecutor.getInstance().execute(task);
        idleUntil(() -> result.get() != null);

        assertEquals("done:false", result.get());
        // onSuccess ran on the main looper's thread even though execute did not.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void anExceptionFromExecuteReachesOnFailed() throws Exception {
        AtomicReference<Exception> failure = new AtomicReference<>();
        AtomicReference<Object> success = new AtomicReference<>();
        TaskStatus task = new TaskStatus() {
            @Override
            public void execute() throws Exception {
                // A checked exception thrown from execute must surface as onFailed, not as
                // onSuccess.
                throw new java.io.IOException("disk full");
            }
        };
        task.setCallback(new TaskCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                success.set(o);
            }

            @Override
            public void onFailed(Exception e) {
                failure.set(e);
            }
        });
        // Submitted to the raw thread pool rather than through getInstance().execute, and the
        // failure still reaches the callback.
        TaskExecutor.getThreadPool().execute(task);
        idleUntil(() -> failure.get() != null);

        assertEquals("disk full", failure.get().getMessage());
        assertNull(success.get());
    }

    @Test
    public void queuedTasksRunOneAfterAnotherInOrder() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch latch = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            final int n = i;
            TaskExecutor.getTaskQueue().addTask(() -> {
                try {
                    // Task 0 sleeps 5 ms and task 4 only 1 ms, so tasks running in parallel would
                    // tend to finish in reverse; the ordered list shows they ran one after
                    // another.
                    Thread.sleep(5 - n);
                } catch (InterruptedException ignored) {
                }
                order.add(n);
                latch.countDown();
            });
        }
        // On timeout the list is simply incomplete and the equality check below fails.
        latch.await(5, TimeUnit.SECONDS);
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), order);
    }
}
