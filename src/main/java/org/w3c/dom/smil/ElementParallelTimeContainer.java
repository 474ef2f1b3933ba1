package org.w3c.dom.smil;

/**
 * Time container with an end sync value and an implicit duration.
 */
public interface ElementParallelTimeContainer extends ElementTimeContainer {
    public String getEndSync();
    public void setEndSync(String endSync);

    /**
     * Read-only, since there is no setter for the implicit duration.
     */
    public float getImplicitDuration();

}
