package org.w3c.dom.smil;

/**
 *  Timed element with a source.
 */
public interface SMILMediaElement extends ElementTime, SMILElement {
    /**
     * Combines timing with an id; the source is a plain string.
     */
    public String getSrc();
    public void setSrc(String src);

}
