package tiny.lib.misc.parallel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
			final Iterator<T> iterator = new ArrayList<>(items).iterator();
			List<Runnable> workers = new ArrayList<>();
			for (int i = 0; i < threads; i++) {
				workers.add(new Runnable() {
					@Override
					public void run() {
						for (T item; (item = next(iterator)) != null || hasNext(iterator); ) {
							consumer.accept(item);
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
			final AtomicReference<T> found = new AtomicReference<>();
			final Iterator<T> iterator = new ArrayList<>(items).iterator();
			List<Runnable> workers = new ArrayList<>();
			for (int i = 0; i < threads; i++) {
				workers.add(new Runnable() {
					@Override
					public void run() {
						for (T item; found.get() == null && ((item = next(iterator)) != null || hasNext(iterator)); ) {
							if (item != null && predicate.test(item)) {
								found.compareAndSet(null, item);
							}
						}
					}
				});
			}
			runAll(workers, threads);
			return found.get();
		}

		@Nullable
		private static <T> T next(Iterator<T> iterator) {
			synchronized (iterator) {
				return iterator.hasNext() ? iterator.next() : null;
			}
		}

		private static boolean hasNext(Iterator<?> iterator) {
			synchronized (iterator) {
				return iterator.hasNext();
			}
		}
	}
}
