/*
 * Describes a vibration as on/off, vibrate time, pause time and repeat count, parsed from a short
 * text spec and written back with encode. Two spec forms are accepted: a level form such as
 * "2-med", tried first, and the numeric form "1 v100 w50 r3". Any other non-empty text leaves the
 * disabled defaults and is kept in source. Parcels carry only the encoded string. buildTimings
 * turns the fields into the on/off pattern that vibrate passes to the Android Vibrator.
 */
package tiny.lib.misc.vibration;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tiny.lib.log.TinyLog;
import tiny.lib.misc.app2.AppResources;

public final class VibrationSpec implements Parcelable
{
	public enum Mode
	{
		/**
		 * The parsers here only ever set Simple.
		 */
		Simple, Pattern
	}

	public boolean enabled;
	public Mode mode;
	public int repeats;
	public int vibrateTime;
	public int pauseTime;

	@Nullable
	public String source;

	@NonNull
	static Pattern formatPattern = Pattern.compile( "(\\d)\\s*v(\\d+)\\s*w(\\d+)\\s*r(\\d+)" );

	public static final Parcelable.Creator<VibrationSpec> CREATOR = new Parcelable.Creator<VibrationSpec>()
	{
		@NonNull
		@Override
		public final VibrationSpec createFromParcel( @NonNull final Parcel source )
		{
			return new VibrationSpec( source );
		}

		@NonNull
		@Override
		public final VibrationSpec[] newArray( final int size )
		{
			return new VibrationSpec[ size ];
		}
	};

	public static boolean vibrate( @Nullable final VibrationSpec vibrationSpec )
	{
		final Vibrator vibrator = ( Vibrator ) AppResources.context.getSystemService( Context.VIBRATOR_SERVICE );
		if( vibrator == null )
		{
			TinyLog.warn( "Can't get Vibrator service" );
			return false;
		}
		// A null spec, a disabled spec or zero repeats yields no timings, so nothing vibrates and
		// false is returned.
		final long[] timings = vibrationSpec == null ? null : vibrationSpec.buildTimings();
		if( timings != null && timings.length != 0 )
		{
			// Even indices are off waits and odd indices are on durations. Repeat index -1 plays
			// the pattern once.
			vibrator.vibrate( timings, -1 );
			return true;
		}
		return false;
	}

	public VibrationSpec( @NonNull final Parcel source )
	{
		parseSpec( source.readString() );
	}

	public VibrationSpec()
	{
		parseSpec( null );
	}

	public VibrationSpec( final String spec )
	{
		parseSpec( spec );
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel( @NonNull final Parcel dest, final int flags )
	{
		dest.writeString( encode() );
	}

	@NonNull
	public final String encode()
	{
		// Level specs are written in numeric form too: "3-high" encodes as "1 v180 w240 r3".
		// source is not written, so an unparsed spec comes back as the defaults.
		return String.format( Locale.US, "%d v%d w%d r%d",
			enabled ? 1 : 0,
			vibrateTime,
			pauseTime,
			repeats );
	}

	@NonNull
	@Override
	public final String toString()
	{
		return "vibrate{" + encode() + "}";
	}

	@Nullable
	public final long[] buildTimings()
	{
		if( !enabled || repeats <= 0 )
			return null;
		// For example, "2-med" (repeats 2, vibrate 80, pause 240) gives [0, 80, 240, 80]. repeats
		// * 2 overflows for very large repeat counts.
		long[] timings = new long[ repeats * 2 ];
		for( int i = 0; i < repeats; ++i )
		{
			timings[ i * 2 ] = pauseTime;
			timings[ i * 2 + 1 ] = vibrateTime;
		}
		timings[ 0 ] = 0L; // first time not sleep
		return timings;
	}

	private void parseSpec( @Nullable final String spec )
	{
		enabled = false;
		mode = Mode.Simple;
		repeats = 0;
		vibrateTime = 100;
		pauseTime = 100;
		// Defaults leave the spec disabled. They apply to null, to empty text and to text that
		// neither parser accepts.
		source = null;
		if( spec == null || spec.length() == 0 )
			return;
		do
		{
			if( parseLevel( spec ) )
				return;
			if( parseNumeric( spec ) )
				return;
		} while( false );
		source = spec;
	}

	private boolean parseLevel( @NonNull final String spec )
	{
		int count = 0;
		if( spec.startsWith( "1-" ) )
		{count = 1;}
		else if( spec.startsWith( "2-" ) )
		{count = 2;}
		else if( spec.startsWith( "3-" ) )
		{count = 3;}
		if( count == 0 )
			return false;
		// The level must match exactly and is case-sensitive, so "2-Med" falls through to
		// parseNumeric.
		final String level = spec.substring( 2 );
		int vibrateTime = 0;
		if( level.equals( "low" ) )
		{vibrateTime = 40;}
		else if( level.equals( "med" ) )
		{vibrateTime = 80;}
		else if( level.equals( "high" ) )
		{vibrateTime = 180;}
		if( vibrateTime == 0 )
			return false;
		enabled = true;
		mode = Mode.Simple;
		repeats = count;
		this.vibrateTime = vibrateTime;
		pauseTime = 240;
		return true;
	}

	private boolean parseNumeric( @NonNull final String spec )
	{
		final Matcher matcher = formatPattern.matcher( spec );
		if( !matcher.matches() )
			return false;
		mode = Mode.Simple;
		// A digit run too large for an int makes parseInt throw NumberFormatException out of the
		// constructor.
		enabled = ( Integer.parseInt( matcher.group( 1 ) ) != 0 );
		vibrateTime = Integer.parseInt( matcher.group( 2 ) );
		pauseTime = Integer.parseInt( matcher.group( 3 ) );
		repeats = Integer.parseInt( matcher.group( 4 ) );
		return true;
	}
}
