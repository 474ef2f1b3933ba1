/*
 * Times code per thread. start records System.nanoTime under the calling thread's id in a
 * synchronized map, and logElapsed logs and returns the nanoseconds since that thread's last
 * start.
 */
package tiny.lib.misc.text;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import tiny.lib.log.TinyLog;

@SuppressWarnings({"UtilityClass", "ClassWithoutLogger"})
public final class Stopwatch
{
    private static final Map<Long, Long> startTimes = Collections.synchronizedMap(new HashMap<Long, Long>());

	public static void start()
	{
        final long currentThreadId = Thread.currentThread().getId();

        startTimes.put(currentThreadId, System.nanoTime());
	}

	public static long logElapsed(final String message)
	{
		final long nanoTime = System.nanoTime();

        final long currentThreadId = Thread.currentThread().getId();

        final Long startTime = startTimes.get(currentThreadId);

        final long elapsedNanos;

        // Without an earlier start on this thread, the elapsed time is 0. The entry is kept, so
        // repeated calls all measure from the same start.
        if (startTime != null)
        {
            elapsedNanos = nanoTime - startTime;
        } else
        {
            elapsedNanos = 0L;
        }

        // Example: 1,500,000 ns is logged as +1.50 ms.
        TinyLog.debugWithArgs("%s: +%02.2f ms [%d]",
            message, elapsedNanos / 1000000.0f
            , Thread.currentThread().getId());

		return elapsedNanos;
	}
}
