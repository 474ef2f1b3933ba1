/*
 * Presents a slider whose raw positions follow a piecewise scale and exposes them as a time count:
 * seconds in SecToMin mode and minutes in MinToHour mode. The overridden getPosition and
 * setPosition convert between raw positions and that count, and getTime and setTime convert the
 * count to and from milliseconds. Both conversions switch on the mode, so setType picks the
 * mapping, and the constructor selects MinToHour.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import tiny.lib.log.TinyLog;

public final class TimeSeekBar extends SliderBar {
    private TimeType timeType;

    public enum TimeType {
        SecToMin,
        MinToHour
    }

    public TimeSeekBar(Context context) {
        super(context);

        setType(TimeType.MinToHour);
    }

    /**
     * Also resets the count to 1, which is raw position 2, and sets the raw maximum for the mode.
     */
    public final void setType(TimeType type) {
        this.timeType = type;

        switch (type) {
            case SecToMin:
                this.setPosition(1);
                this.setMin(getMin());
                // (360-120)/4 = 60 steps of a minute above raw 120, so the top is 3600 s.
                this.setMax(360);
                break;
            case MinToHour:
            default:
                this.setPosition(1);
                this.setMin(getMin());
                // Raw 228 maps to round((228-134)/4) = round(23.5) = 24 hours, i.e. 1440 minutes.
                this.setMax(228);
                break;
        }
    }

    @Override
    public final int getPosition() {
        int pos = super.getPosition();

        final int result;
        switch (timeType) {
            case SecToMin:
                // Raw 0..120 counts one unit per two positions; above that, every four positions
                // add a minute, with 60 as the floor, so raw 121 gives 60.
                if (pos <= 120) {
                    result = Math.max(getMin(), Math.round(((float) pos) / 2));
                } else {
                    result = Math.max(Math.round(((float) pos - 120) / 4) * 60, 60);
                }
                break;
            case MinToHour:
            default:
                if (pos <= 120) {
                    result = Math.max(getMin(), Math.round(((float) pos) / 2));
                } else if (pos <= 148) {
                    result = Math.max(Math.round(((float) pos - 120) / 4) * 30, 60);
                } else {
                    result = Math.max(Math.round(((float) pos - 134) / 4) * 60, 60);
                }
                break;
        }

        return result;
    }

    @Override
    public final void setPosition(int position) {
        int _pos;

        switch (timeType) {
            case SecToMin:
                // Inverse of getPosition: 120 s in SecToMin gives round(2*4)+120 = 128, which
                // reads back as 120.
                if (position <= 60) {
                    _pos = position * 2;
                } else {
                    _pos = Math.round((((float) position) / 60) * 4) + 120;
                }
                break;
            case MinToHour:
            default:
                if (position <= 60) {
                    _pos = position * 2;
                } else if (position > 210) {
                    _pos = Math.round((((float) position) / 60) * 4) + 134;
                } else {
                    _pos = Math.round((((float) position) / 30) * 4) + 120;
                }
                break;
        }

        super.setPosition(_pos);
    }

    /**
     * Converts the count to milliseconds: minutes times 60000 in MinToHour and seconds times 1000
     * otherwise.
     */
    public final long getTime() {
        long result;

        switch (timeType) {
            case MinToHour:
                result = getPosition() * 1000L * 60L;
                break;
            default:
                result = getPosition() * 1000L;
                break;
        }

        return result;
    }

    /**
     * Integer division truncates, so 90500 ms in SecToMin becomes 90 s.
     */
    public final void setTime(long time) {
        TinyLog.debug("SeekTime.setTime(%s)", time);

        switch (timeType) {
            case SecToMin:
                setPosition((int) (time / 1000));
                break;
            case MinToHour:
                setPosition((int) (time / 1000L / 60L));
                break;
        }
    }
}
