package org.w3c.dom.smil;

/**
 *  Access to the region of an element.
 */
public interface SMILRegionInterface {
    public SMILRegionElement getRegion();
    /**
     * The region can be replaced as well as read.
     */
    public void setRegion(SMILRegionElement region);

}
