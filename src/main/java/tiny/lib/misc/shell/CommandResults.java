/*
 * Holds the outcome of one shell command sent through RootSession: the command text, the captured
 * stdout and stderr lines, the exit code, and flags for failed, not-run and interrupted runs.
 */
package tiny.lib.misc.shell;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CommandResults
{
	public static final class Result
	{
		// IN
		@NonNull
		public final String command;

		// OUT
		public boolean failed = false;
		public boolean notRun = false;
		public int exitCode = -1;
		@NonNull
		public final List<String> output;
		@NonNull
		public final List<String> errorOutput;
		public boolean interrupted = false;

		@Nullable
		public Process process;

		// **********************************************************************************************

		public Result( final String command )
		{
			this.command = command;
			output = new ArrayList<>();
			errorOutput = new ArrayList<>();
		}

		/**
		 * True only when the command ran, did not fail and reported exit code 0. The default
		 * exitCode of -1 counts as unsuccessful.
		 */
		public final boolean isSuccessful()
		{
			return !notRun && !failed && exitCode == 0;
		}
	}
}
