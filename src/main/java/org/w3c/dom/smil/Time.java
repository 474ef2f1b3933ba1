package org.w3c.dom.smil;

/**
 *  A time value with an offset, a resolved offset and a type.
 */
public interface Time {
    /**
     * Offsets are doubles, while element durations are floats.
     */
    public double getOffset();

    public double getResolvedOffset();

    public short getTimeType();

    public boolean getResolved();

}
