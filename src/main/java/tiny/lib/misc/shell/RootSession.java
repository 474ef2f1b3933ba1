/*
 * Runs shell commands over one long-lived process, by default su launching sh, by writing each
 * command to its stdin and reading the replies from stdout and stderr. create starts the process,
 * wraps its three streams in buffered readers and writers, and probes it with a synchronous echo
 * before returning it. exec2 sends commands to execInternal. In synchronous mode, execInternal
 * appends a marker echo so it can find where the output ends and recover the exit status. The
 * process, streams, exitCode, ready, failed and asyncMode fields are shared by every call and
 * nothing here synchronizes on them, so commands are sent one after another on the same streams.
 */
package tiny.lib.misc.shell;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.text.StringUtils;

/** Interface to interactive shell session via root */
public final class RootSession
{
	/**
	 * ISO-8859-1 maps every byte to exactly one char and back, so any output bytes decode without
	 * errors.
	 */
	private static final Charset charset = Charset.forName( "ISO-8859-1" );

	/**
	 * Static, so disableLogging silences the gated logs for every session. Log calls not wrapped
	 * in a quiet check still log.
	 */
	private static boolean quiet;

	static
	{
		quiet = false;
	}

	public static void disableLogging()
	{
		quiet = true;
	}

	/** Create root session */
	@NonNull
	public static RootSession createDefault()
	{
		// Runs su with the arguments -c and sh. The true flag makes exec2 wait for each command's
		// output.
		return create( true, "su", "-c", "sh" );
	}

	/** Create shell session with running shell executable */
	@NonNull
	public static RootSession create( final boolean utf8, final String exec, final String... params )
	{
		// The utf8 argument becomes the session's synchronous flag, which execDefault passes as
		// waitFor.
		final RootSession session = new RootSession( utf8 );
		Process process = null;
		// params must hold at least two entries. Only the first two are copied, after exec, into
		// the three-element argument array.
		final String[] args = new String[ 3 ];
		System.arraycopy( params, 0, args, 1, 2 );
		args[ 0 ] = exec;

		try
		{
			if( !quiet )
			{
				TinyLog.error( "[RootSession.create]" );
			}
			process = Runtime.getRuntime().exec( args );
		}
		catch( final IOException e )
		{
			if( !quiet )
			{
				TinyLog.errorWithThrowable( "[RootSession.create]: failed getting runtime", e );
			}
			session.failed = true;
			return session;
		}
		if( process != null )
		{
			session.process = process;
			session.stdinStream = new OutputStreamWriter( session.process.getOutputStream(), charset );
			session.stdin = new BufferedWriter( session.stdinStream, 1024 );
			session.stdoutStream = new InputStreamReader( session.process.getInputStream(), charset );
			session.stdout = new BufferedReader( session.stdoutStream, 1024 );
			session.stderrStream = new InputStreamReader( session.process.getErrorStream(), charset );
			session.stderr = new BufferedReader( session.stderrStream, 1024 );

			// Probe round trip: if the shell does not answer a synchronous echo, the session is
			// unusable.
			CommandResults.Result s = session.execInternal( "echo 1", true );

			// exitCode is set only once the shell process has ended. Setting ready makes isAlive
			// report false, and the streams are released.
			if( session.exitCode != null || s.failed )
			{
				session.ready = true;
				session.closeResources();
			}
		}
		else
		{
			if( !quiet )
			{
				TinyLog.error( "[RootSession.create]: error! we don't have root." );
			}
			session.failed = true;
		}
		return session;
	}

	// **********************************************************************************************

	private int pendingChar = -1;
	private boolean failed;
	/**
	 * Once true, isAlive is false and exec2 returns unrun results with failed set.
	 */
	public boolean ready;

	@Nullable
	private Process process;

	@Nullable
	private BufferedWriter stdin;
	@Nullable
	private OutputStreamWriter stdinStream;
	@Nullable
	private BufferedReader stdout;
	@Nullable
	private InputStreamReader stdoutStream;
	@Nullable
	private BufferedReader stderr;
	@Nullable
	private InputStreamReader stderrStream;

	private boolean synchronous;
	private boolean asyncMode;
	/**
	 * Exit value of the shell process once it is known to have ended. It stays null while the
	 * shell runs, which isAlive requires.
	 */
	@Nullable
	private Integer exitCode;

	// **********************************************************************************************

	private RootSession( final boolean synchronous )
	{
		this.synchronous = synchronous;
	}

	private RootSession()
	{
		this( true );
	}

	// **********************************************************************************************

	/** Default command execution */
	@NonNull
	private CommandResults.Result execDefault( @NonNull final String command )
	{
		return execInternal( command, synchronous );
	}

	/** Command execution */
	@NonNull
	private CommandResults.Result execInternal( @NonNull final String command, final boolean waitFor )
	{
		final CommandResults.Result result = new CommandResults.Result( command );
		boolean writeFine = true;
		try
		{
			if( !quiet )
			{
				TinyLog.debug( "[RootSession.execCommandInternal] exec '%s'", command );
			}
			// Exposes the shared process so the caller can reach the shell, for example in async
			// mode, where nothing is read here.
			result.process = process;
			// write
			try
			{
				stdin.write( command );
				// Async mode sends only the command and returns at once. Its output stays in the
				// pipe, and close then skips the exit handshake.
				if( !waitFor )
				{
					stdin.write( "\n" );
					stdin.flush();
					asyncMode = true;
					return result;
				}
				else
				{
					asyncMode = false;
					// The shell prints the signature, then $? (the command's exit status), then
					// the signature again on the same line. That line marks the end of this
					// command's output.
					stdin.write( "; echo " + CommandSignature + "$?" + CommandSignature );
					stdin.write( "\n" );
					stdin.flush();
				}
			}
			catch( final IOException e )
			{
				TinyLog.errorWithThrowable( "[RootSession.execCommandInternal] write error", e );
				writeFine = false;
			}
			// read
			if( writeFine )
			{
				String line;
				while( true )
				{
					line = stdout.readLine();
					boolean eof = line == null;
					if( !eof )
					{
						// A line ending with the signature carries the exit status. When the
						// output lacked a trailing newline, the line also carries that output's
						// last text in front.
						boolean done = line.endsWith( CommandSignature );
						if( done )
						{
							final String body = line.substring( 0, line.length() - CommandSignature.length() );
							// Walks back from the end over digits and '-' to split off the status.
							// For example, body "foo" + signature + "0" gives sRetCode "0", and
							// prefix "foo" + signature.
							int i = body.length() - 1;
							while( i >= 0 )
							{
								final char c = body.charAt( i );
								if( !( Character.isDigit( c ) || c == '-' ) )
								{
									break;
								}
								i--;
							}
							i++;
							final String sRetCode = body.substring( i );
							final String prefix = body.substring( 0, i );
							try
							{
								result.exitCode = Integer.parseInt( sRetCode );
							}
							catch( final NumberFormatException e )
							{
								TinyLog.errorWithThrowable( "[RootSession.execCommandInternal] retCode error", e );
								result.exitCode = -1;
							}
							// Without the opening signature, the line is dropped and reading
							// stops, with the status already stored.
							if( !prefix.endsWith( CommandSignature ) )
							{
								TinyLog.debug( "[RootSession.execCommandInternal] signature begin not found, '%s'", line );
								break;
							}
							line = prefix.substring( 0, prefix.length() - CommandSignature.length() );
							// An empty remainder means the command's output ended with a newline.
							// There is nothing to add, so the read stops here.
							if( StringUtils.isEmpty( line ) )
								break;
						}
						if( !quiet )
						{
							TinyLog.debug( "[RootSession.execCommandInternal][stdout]: %s", line );
						}
						result.output.add( line );
						// Checked after each stored line. Thread.interrupted also clears the
						// thread's interrupt flag.
						if( Thread.interrupted() )
						{
							TinyLog.error( "[RootSession.execCommandInternal]: we got interrupted." );
							result.interrupted = true;
							// The rest of this command's output is still in the pipe, so the session cannot be reused.
							ready = true;
							closeResources();
							return result;
						}
						if( done )
							break;
					}
					else
					{
						break;
					}
				}
				String sLine;
				// stderr is read without blocking, so only what is already available is collected.
				// Later output stays in the pipe and can appear in the next command's result.
				while( ( sLine = readNonDelimitedLine( stderr ) ) != null )
				{
					// leading empty lines are skipped
					if( result.errorOutput.size() != 0 || sLine.length() != 0 )
					{
						if( !quiet )
						{
							TinyLog.debug( "[RootSession.execCommandInternal][stderr]: %s", sLine );
						}
						result.errorOutput.add( sLine );
					}
				}
			}
			if( !quiet )
			{
				TinyLog.error( "[RootSession.execCommandInternal]: returned value: %d", result.exitCode );
			}
		}
		catch( final IOException e )
		{
			TinyLog.errorWithThrowable( "[RootSession.execCommandInternal]: IOException", e );
			result.failed = true;
			return result;
		}
		// get exit value
		Integer code = null;
		try
		{
			// After a failed write the shell is assumed dead, so this waits for it to end before
			// reading its exit value.
			if( !writeFine )
			{
				try
				{
					process.waitFor();
				}
				catch( final InterruptedException e )
				{
					// ignore
				}
			}
			// exitValue throws IllegalThreadStateException while the process still runs. That
			// leaves code null.
			code = process.exitValue();
		}
		catch( final IllegalThreadStateException e )
		{
			// The process has not exited yet, code remains null.
		}
		// Entered when the shell has ended, or when no exit status was parsed. Storing a non-null
		// code permanently makes isAlive false.
		if( code != null || result.exitCode == -1 )
		{
			exitCode = code;
			if( !quiet )
			{
				TinyLog.error( "[RootSession.execCommandInternal] shell exit = %s", code );
			}
			// A still-running shell with no parsed status, a nonzero shell exit, or a -1 status
			// all mark the command failed.
			if( code == null || ( code != 0 ) || result.exitCode == -1 )
			{
				result.failed = true;
			}
		}
		return result;
	}

	/** Direct sources closing */
	private void closeResources()
	{
		try
		{
			// The process is destroyed first, then each wrapper is closed. An IOException skips
			// the remaining closes, but finally still clears every reference.
			if( process != null )
			{
				process.destroy();
			}
			if( stdin != null )
			{
				stdin.close();
			}
			if( stdinStream != null )
			{
				stdinStream.close();
			}
			if( stdout != null )
			{
				stdout.close();
			}
			if( stdoutStream != null )
			{
				stdoutStream.close();
			}
			if( stderr != null )
			{
				stderr.close();
			}
			if( stderrStream != null )
			{
				stderrStream.close();
			}
		}
		catch( final IOException e )
		{
			TinyLog.errorWithThrowable( "[RootSession.closeResources]", e );
		}
		finally
		{
			process = null;
			stdin = null;
			stdinStream = null;
			stdout = null;
			stdoutStream = null;
			stderr = null;
			stderrStream = null;
		}
	}

	// **********************************************************************************************

	@NonNull
	public final CommandResults.Result exec2( @NonNull final String command )
	{
		if( isAlive() && !StringUtils.isEmpty( command ) )
		{
			return execDefault( command );
		}
		else
		{
			final CommandResults.Result result = new CommandResults.Result( command );
			// ready (closed or unusable) maps to failed, and a session whose start failed maps to
			// notRun. An empty command also gets exit code 127.
			result.failed = ready;
			result.notRun = failed;
			if( StringUtils.isEmpty( command ) )
			{
				result.exitCode = 127;
			}
			return result;
		}
	}

	/** Close session and free resources */
	public final void close()
	{
		Throwable exc = null;
		try
		{
			// Sends exit through the normal synchronous path so the shell ends itself before its
			// streams are closed. Any throwable from that is rethrown wrapped, but only after
			// closeResources has run.
			if( !asyncMode )
			{
				if( isAlive() )
				{
					execDefault( "exit" );
				}
			}
		}
		catch( final Throwable e )
		{
			exc = e;
		}
		closeResources();
		if( exc != null )
			throw new RuntimeException( exc );
	}

	public final boolean isAlive()
	{
		// Flags are checked first. Then exitValue is probed: it returns normally only once the
		// process has ended.
		boolean alive = !ready && !failed && process != null && exitCode == null;
		if( alive )
		{
			try
			{
				process.exitValue();
				alive = false;
			}
			catch( final IllegalThreadStateException ignore )
			{
				// ignore
			}
		}
		return alive;
	}

	// **********************************************************************************************

	/** @noinspection ControlFlowStatementWithoutBraces */
	private static boolean isLineBreak( final int ch )
	{
		if( ch == '\r' || ch == '\n' )
			return true;
		return false;
	}

	/**
	 * Reads a line without blocking; the char following the line delimiter is kept in pendingChar.
	 * Returns null if nothing could be read.
	 */
	private String readNonDelimitedLine( final BufferedReader reader ) throws IOException
	{
		boolean hasLine = false;
		final StringBuilder s = new StringBuilder();
		int iPrev = -1;
		// pendingChar holds the char read past the previous line's end, or -1. Using it first
		// keeps the stream position consistent across calls.
		if( pendingChar >= 0 )
		{
			iPrev = pendingChar;
			if( !isLineBreak( iPrev ) )
			{
				s.append( ( char ) pendingChar );
			}
			pendingChar = -1;
			hasLine = true;
		}
		while( true )
		{
			if( !reader.ready() )
				break;
			int i = reader.read();
			if( i < 0 )
				break;
			hasLine = true;
			// A first break char is remembered to see whether a second one follows. The pair
			// "\r\n" is consumed together: "ab\r\ncd" returns "ab", then "cd".
			if( isLineBreak( i ) )
			{
				if( !isLineBreak( iPrev ) )
				{
					iPrev = i;
					continue;
				}
				// A repeated break, as in "a\n\nb", ends "a" and keeps the second '\n' pending.
				// The next call therefore returns an empty line.
				if( iPrev == i )
				{
					pendingChar = i;
				}
				break;
			}
			if( !isLineBreak( iPrev ) )
			{
				s.append( ( char ) i );
				iPrev = i;
				continue;
			}
			// A normal char after a break starts the next line, so it is kept for the next call.
			pendingChar = i;
			break;
		}
		// Returns null only when no char was pending or read. A line cut short because the reader
		// was not ready is returned as it stands.
		return hasLine ? s.toString() : null;
	}

	/**
	 * Marker echoed around the exit status. Command output that itself ends with this text would
	 * be read as the end of the command.
	 */
	static private final String CommandSignature = "AC0UmBcQL1Jp5SXT1lAmT42K7Dxu9yxs3C75mHa0AcZ0h0sicBAIyOFP";
}
