package tiny.lib.misc.parallel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tiny.lib.misc.collections.FunctionalTypes;

/**
 * Runs work over a collection, or a set of tasks, on several threads and returns once all of it
 * is done. The first exception a worker throws is rethrown to the caller.
 */
public final class Parallels {

	private Parallels() {
	}

	@NonNull
	public static <T> Parallel<T> create(@NonNull Collection<T> items) {
		return create(items, Runtime.getRuntime().availableProcessors());
	}

	@NonNull
	public static <T> Parallel<T> create(@NonNull Collection<T> items, int threads) {
		return new Parallel<>(items, threads);
	}

	/**
	 * Starts every task on its own thread and waits for all of them.
	 */
	public static void runInParallel(@NonNull Runnable... tasks) {
		runAll(Arrays.asList(tasks), Math.max(1, tasks.length));
	}

	static void runAll(@NonNull List<Runnable> tasks, int threads) {
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, threads));
		try {
			List<Future<?>> futures = new ArrayList<>();
			for (Runnable task : tasks) {
				futures.add(executor.submit(task));
			}
			for (Future<?> future : futures) {
				future.get();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} finally {
			executor.shutdownNow();
		}
	}

	public static final class Parallel<T> {
		private final Collection<T> items;
		private final int threads;

		Parallel(@NonNull Collection<T> items, int threads) {
			this.items = items;
			this.threads = threads;
		}

		/**
		 * Hands each element to the consumer, from up to threads threads at once.
		 */
		public void forEach(@NonNull final FunctionalTypes.Consumer<T> consumer) {
			final List<T> list = new ArrayList<>(items);
			final AtomicInteger cursor = new AtomicInteger();
			List<Runnable> workers = new ArrayList<>();
			for (int i = 0; i < threads; i++) {
				workers.add(new Runnable() {
					@Override
					public void run() {
						for (int index; (index = cursor.getAndIncrement()) < list.size(); ) {
							consumer.accept(list.get(index));
						}
					}
				});
			}
			runAll(workers, threads);
		}

		/**
		 * An element the predicate accepts, or null; once one is found the others are not tested.
		 */
		@Nullable
		public T find(@NonNull final FunctionalTypes.Predicate<T> predicate) {
			final List<T> list = new ArrayList<>(items);
			final AtomicInteger cursor = new AtomicInteger();
			final AtomicReference<T> found = new AtomicReference<>();
			List<Runnable> workers = new ArrayList<>();
			for (int i = 0; i < threads; i++) {
				workers.add(new Runnable() {
					@Override
					public void run() {
						for (int index; found.get() == null && (index = cursor.getAndIncrement()) < list.size(); ) {
							T item = list.get(index);
							if (predicate.test(item)) {
								found.compareAndSet(null, item);
							}
						}
					}
				});
			}
			runAll(workers, threads);
			return found.get();
		}
	}
}
