/*
 * A fixed pool of six threads whose work queue hands out waiting tasks by an integer priority,
 * highest first. Every task submitted through the pool's submit methods is wrapped by newTaskFor
 * in a PriorityFutureTask that carries the priority of a Prioritized task, or 0 otherwise. The
 * queue's comparator casts each element to PriorityFutureTask, so anything passed to execute must
 * already be wrapped, as ImageHandler does by calling newTaskFor itself.
 */
package com.ixdetec.bqmmsdk.download;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageExecutor extends ThreadPoolExecutor {

	/**
	 * The queue is unbounded, so offers never fail. ThreadPoolExecutor then adds a thread only
	 * below the core size, so all 6 threads are core threads, and queued tasks wait in priority
	 * order.
	 */
	public ImageExecutor() {
		// 6 threads;
		// idle threads stop after 60 seconds.
		super(6, 6, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityComparator()));
		allowCoreThreadTimeOut(true);
	}

	/**
	 * Same pool as the default constructor, but its threads are created by the given factory.
	 */
	public ImageExecutor(ThreadFactory threadFactory) {
		super(6, 6, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityComparator()), threadFactory);
		allowCoreThreadTimeOut(true);
	}

	public static interface Prioritized {
		public int getPriority();
	}

	static final class PriorityComparator implements
			Comparator<Runnable> {

		@Override
		public final int compare(final Runnable runnableOne,
				final Runnable runnableTwo) {
			// Both casts require every queued element to be a PriorityFutureTask, so ordering
			// comes only from comparePriority.
			return ((PriorityFutureTask) runnableOne)
					.comparePriority((PriorityFutureTask) runnableTwo);
		}
	}

	@Override
	protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		// A Prioritized callable keeps its own priority; any other callable gets 0, so it runs
		// after positive-priority tasks and before negative ones.
		return callable instanceof Prioritized ? new PriorityFutureTask<T>(
				((Prioritized) callable).getPriority(), callable)
				: new PriorityFutureTask<T>(0, callable);
	}

	@Override
	protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		return runnable instanceof Prioritized ? new PriorityFutureTask<T>(
				((Prioritized) runnable).getPriority(), runnable, value)
				: new PriorityFutureTask<T>(0, runnable, value);
	}

	static final class PriorityFutureTask<T> extends FutureTask<T> implements
			Comparable {
		private final int priority;

		public PriorityFutureTask(final int priority, final Callable<T> tCallable) {
			super(tCallable);
			this.priority = priority;
		}

		public PriorityFutureTask(final int priority, final Runnable runnable,
				T result) {
			super(runnable, result);
			this.priority = priority;
		}

		// higher priority sorts first
		public final int comparePriority(final PriorityFutureTask<T> anotherTask) {
			// Example: this task has priority 5 and the other has 2, so diff is -3 and the result
			// is -1, which places this task first in the queue.
			long diff = anotherTask.priority - priority;
			if (0L == diff) {
				return 0;
			}
			if (0L > diff) {
				return -1;
			} else {
				return 1;
			}
		}

		@Override
		public final int compareTo(final Object anotherTaskObj) {
			// The raw Comparable accepts any Object, but the cast means the argument must be a
			// PriorityFutureTask.
			return comparePriority((PriorityFutureTask<T>) anotherTaskObj);
		}
	}
}
