/*
 * A thread pool whose waiting tasks are taken in order of a priority carried by each task.
 * newTaskFor wraps each Callable or Runnable in a PriorityFutureTask that holds the priority, and
 * the queue's comparator reads it. Higher numbers start first; tasks that do not implement
 * PriorityTask get 0.
 */
package com.ixdetec.bqmmsdk.image;

import android.support.annotation.NonNull;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 使用者在加入到线程池任务时，需要实现PriorityTask接口，
 * 并返回相应的优先级；任务须先经 newTaskFor 包装再执行
 */
public class PriorityThreadPool extends ThreadPoolExecutor {

    /**
     * getPriority is read once, when newTaskFor builds the wrapper, so later changes to a task's
     * priority are not seen.
     */
    public interface PriorityTask {
        int getPriority();
    }

    /**
     * Six core threads, since an unbounded queue never starts more than the core size, with a
     * 60 s keep-alive, so idle threads exit. 11 is only the queue's starting capacity, not a limit.
     */
    public PriorityThreadPool() {
        super(6, 6, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityComparator()));
        allowCoreThreadTimeOut(true);
    }

    /**
     * Holds the priority fixed at wrap time; both the comparator and compareTo go through
     * comparePriority.
     */
    private static final class PriorityFutureTask<T> extends FutureTask<T>
            implements Comparable {
        private final int priority;

        public PriorityFutureTask(int priority, Callable<T> tCallable) {
            super(tCallable);
            this.priority = priority;
        }

        public PriorityFutureTask(int priority, Runnable runnable, T result) {
            super(runnable, result);
            this.priority = priority;
        }

        public int comparePriority(@NonNull PriorityFutureTask<T> another) {
            // The sign is flipped so the higher priority sorts first. Example: this at 20 against
            // another at 10 gives diff -10 and result -1, so this leaves the queue first. Equal
            // priorities give 0, and the queue keeps no set order between them.
            long diff = another.priority - priority;
            return 0 == diff ? 0 : (0 > diff ? -1 : 1);
        }

        @Override
        public int compareTo(@NonNull Object o) {
            PriorityFutureTask<T> ano = (PriorityFutureTask<T>) o;
            return comparePriority(ano);
        }
    }

    /**
     * Casts both elements to PriorityFutureTask, so every Runnable placed in the queue must come
     * from newTaskFor; any other Runnable raises ClassCastException when it is compared.
     */
    private static class PriorityComparator implements Comparator {
        public int comparePriority(Runnable lhr, Runnable rhr) {
            final PriorityFutureTask lReq = (PriorityFutureTask) lhr;
            final PriorityFutureTask rReq = (PriorityFutureTask) rhr;
            return lReq.comparePriority(rReq);

        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((Runnable) o1, (Runnable) o2);
        }
    }

    /**
     * Uses the same pool settings as the no-argument constructor, but threads are created by the
     * given factory.
     */
    public PriorityThreadPool(ThreadFactory threadFactory) {
        super(6, 6, 60, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityComparator())
            , threadFactory);
        allowCoreThreadTimeOut(true);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // A Callable that is not a PriorityTask gets priority 0, which ranks below any positive
        // priority.
        if (callable instanceof PriorityTask) {
            return new PriorityFutureTask<T>(((PriorityTask)callable).getPriority(), callable);
        } else {
            return new PriorityFutureTask<T>(0, callable);
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // Runnable counterpart of the method above, with the same priority rule.
        if (runnable instanceof PriorityTask) {
            return new PriorityFutureTask<T>(((PriorityTask)runnable).getPriority(), runnable, value);
        } else {
            return new PriorityFutureTask<T>(0, runnable, value);
        }
    }
}
