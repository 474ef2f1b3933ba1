/*
 * Maps a slider position in 0..300000 to a time in seconds through up to three linear zones: one
 * stepping in seconds, one in minutes and one in hours. setRange turns the time bounds into zone
 * widths, given as percentages of the slider range, and into each zone's start offset. getTime
 * maps a position to seconds and snaps it with timeRounder, while setTime maps seconds back to a
 * position. setRange must run before either; the constructor calls it with 30..7200 s.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;

public final class SegmentedSeekBar extends SliderBar {
    public interface Rounder {
        int round(int seconds);
    }

    /**
     * Keeps values under 60 s, rounds values under an hour to whole minutes and larger values to
     * half hours: 95 gives 120, and 5000 gives round(2.78)*1800 = 5400.
     */
    public static Rounder timeRounder = new Rounder() {

        @Override
        public final int round(int seconds) {
            if (seconds < 60) {
                return seconds;
            } else if (seconds < 3600) {
                return Math.round(seconds / 60.0f) * 60;
            } else {
                return Math.round(seconds / 60.0f / 30) * 60 * 30;
            }
        }
    };

    private int zone1End;
    private int zone2Length;
    private int zone3Length;

    private int zone1Step;

    private int zone2Minutes;
    private int zone3Hours;

    private int zone2StartMinutes;
    private int zone1StartSeconds;
    private int zone3StartHours;
    private int maxSeconds;
    private int minSeconds;

    public SegmentedSeekBar(final Context context) {
        super(context);

        setMax(300000); // 100%
        setMin(0);
        setRange(30, 7200);
    }

    @Override
    public final void setPosition(int position) {
        super.setPosition(position);
    }

    /**
     * For 30..7200 s: step 30, 60 minutes and 2 hours; zone3 takes min(30, 7) = 7%, zone2 takes
     * min(53, 60) = 53% and zone1 takes 40%. At 3000 positions per percent, zone1End is 120000,
     * zone2Length 159000 and zone3Length 21000.
     */
    public final void setRange(int minSeconds, int maxSeconds) {
        this.minSeconds = minSeconds;
        this.maxSeconds = maxSeconds;

        zone1Step = minSeconds > 0 && minSeconds <= 60 ? minSeconds : 60;
        zone2Minutes = maxSeconds < 3600 ? Math.round(maxSeconds / 60.0f) : 60;
        zone3Hours = maxSeconds < 3600 ? 0 : Math.round(maxSeconds / 60.0f / 60.0f);

        zone1End = minSeconds < 60 ? Math.round(getMax() / 3) : 0;

        // zone sizes are percentages of the slider range
        int zone3Size = zone3Hours > 0 ? Math.min(30, zone3Hours * 4 - 1) : 0;
        int zone2Size = zone2Minutes > 0 ? Math.min(60 - zone3Size, zone2Minutes) : 0;

        int zone1Size = 100 - zone3Size - zone2Size;

        if (zone1Step <= 0) {
            if (zone3Size > 0) {
                zone3Size += zone1Size / 2;
            }
            zone2Size += 100 - zone3Size - zone2Size;
            zone1Size = 0;
        }

        this.zone2StartMinutes = minSeconds > 60 && minSeconds <= 3600 ? Math.round(minSeconds / 60.0f) : 0;
        this.zone1StartSeconds = minSeconds <= 60 ? minSeconds : 0;
        this.zone3StartHours = minSeconds > 3600 ? Math.round(minSeconds / 60.0f / 60.0f) : 0;

        // getMax()/100 is integer division, so each zone is a whole multiple of 3000 positions.
        this.zone1End = getMax() / 100 * zone1Size;
        this.zone2Length = getMax() / 100 * zone2Size;
        this.zone3Length = getMax() / 100 * zone3Size;
    }

    /**
     * With the default range, position 60000 gives 60000/(120000/30) + 30 = 45 s. Position 200000
     * gives 80000/2650*60 = 1811, which rounds to 1800. Position 290000 gives 11000/10500*3600 =
     * 3771, which rounds to 3600.
     */
    public final int getTime() {
        int time;

        final int position = getPosition();

        if (position < zone1End) {
            time = Math.round(position / (zone1End / zone1Step)) + zone1StartSeconds;
            time = timeRounder.round(time);
        } else if (position <= zone1End + zone2Length) {
            time = Math.round(position - zone1End);
            // Any point inside the minutes zone yields at least one minute.
            time = Math.max(60, Math.round(time / ((float) zone2Length / zone2Minutes) * 60));
            time += zone2StartMinutes * 60;
            time = timeRounder.round(time);
        } else {
            time = Math.round(position - zone1End - zone2Length);
            time = Math.max(3600, Math.round(time / ((float) zone3Length / zone3Hours) * 60 * 60));

            time += zone3StartHours * 60 * 60;
            time = timeRounder.round(time);
        }

        return time;
    }

    /**
     * Seconds are clamped to the configured range before being mapped, so out-of-range input lands
     * on an end of the slider.
     */
    public final void setTime(int seconds) {
        // validate
        if (seconds < minSeconds) {
            seconds = minSeconds;
        }
        if (seconds > maxSeconds) {
            seconds = maxSeconds;
        }

        // set the position according to time
        if (seconds < 60) {
            // With the default range, 45 s gives 4000*(45-30) = 60000, the inverse of the getTime
            // example.
            setPosition(Math.round(zone1End / (float) zone1Step * (seconds - zone1StartSeconds)));
        } else if (seconds <= 3600) {
            final float zone2StartTime = seconds / 60.0f;
            // 1800 s is 30 minutes, giving 2650*30 + 120000 = 199500.
            setPosition(Math.round(zone2Length / (float) zone2Minutes * (zone2StartTime - zone2StartMinutes))
                    + zone1End);
        } else {
            final float zone3StartTime = seconds / 60.0f / 60.0f;
            setPosition(Math.round((float) zone3Length / zone3Hours * (zone3StartTime - zone3StartHours)) + zone1End
                    + zone2Length);
        }
    }
}
