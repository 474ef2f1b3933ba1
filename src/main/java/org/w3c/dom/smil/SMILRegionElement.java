package org.w3c.dom.smil;

/**
 *  Box with an id, a fit value and a position.
 */
public interface SMILRegionElement extends ElementLayout, SMILElement {
    public String getFit();
    public void setFit(String fit);

    /**
     * Position uses integers, like the inherited width and height.
     */
    public int getLeft();
    public void setLeft(int left);

    public int getTop();
    public void setTop(int top);

}
