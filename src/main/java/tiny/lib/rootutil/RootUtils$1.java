package tiny.lib.rootutil;

import java.util.Map;

import tiny.lib.natives.NativeUtils;

public final class RootUtils$1
        implements NativeUtils.ProcessVisitor {
    final String pattern;
    final Map results;

    public RootUtils$1(String pattern, Map results) {
        this.pattern = pattern;
        this.results = results;
    }

    /**
     * Returning true keeps the walk going; matching is a plain substring test, and a repeated pid
     * replaces its earlier entry.
     */
    @Override
    public final boolean onVisit(int pid, String cmdline) {
        // collect processes whose command line contains the pattern
        if ((cmdline != null) && (cmdline.contains(this.pattern))) {
            this.results.put(Integer.valueOf(pid), cmdline);
        }

        return true;
    }
}
