package org.w3c.dom.smil;

/**
 *  An ordered collection of times.
 */
public interface TimeList {
    /**
     *  Returns the <code>index</code> th item in the collection.
     * @param index  Index into the collection.
     */
    public Time item(int index);

    /**
     *  The number of items in the list.
     */
    public int getLength();

}
