package org.w3c.dom.smil;

/**
 *  An element which has a begin time, duration and end time, and can be
 * controlled at runtime.
 */
public interface ElementTime {
    public TimeList getBegin();
    public void setBegin(TimeList begin);

    /**
     *  The simple duration in seconds.
     */
    public float getDur();
    public void setDur(float dur);

    public TimeList getEnd();
    public void setEnd(TimeList end);

    public float getRepeatCount();
    public void setRepeatCount(float repeatCount);

    public float getRepeatDur();
    public void setRepeatDur(float repeatDur);

    /**
     * Fill, fill default and restart are short codes whose allowed values are not defined here.
     */
    public short getFill();
    public void setFill(short fill);

    public short getFillDefault();
    public void setFillDefault(short fillDefault);

    public short getRestart();
    public void setRestart(short restart);

    public void pauseElement();

    public void resumeElement();

    /**
     * The seek target is a float, in the same form as the durations above.
     */
    public void seekElement(float seekTo);

    /**
     * Beginning and ending report success as a boolean.
     */
    public boolean beginElement();

    public boolean endElement();

}
