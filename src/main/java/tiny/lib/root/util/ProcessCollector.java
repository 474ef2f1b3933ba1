package tiny.lib.root.util;

import android.support.annotation.NonNull;

import java.util.Map;

import tiny.lib.natives.NativeUtils;

/**
 * Process visitor that collects pid and name of every process whose name contains the given
 * text, e.g. "rild" for "/system/bin/rild" and "rild2".
 */
public final class ProcessCollector implements NativeUtils.ProcessVisitor {
	private final String name;
	private final Map<Integer, String> out;

	public ProcessCollector(@NonNull String name, @NonNull Map<Integer, String> out) {
		this.name = name;
		this.out = out;
	}

	@Override
	public boolean onVisit(int pid, String processName) {
		if (processName != null && processName.contains(name)) {
			out.put(pid, processName);
		}
		// Keeps visiting: every matching process is wanted.
		return true;
	}
}
