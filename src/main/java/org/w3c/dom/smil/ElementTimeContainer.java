package org.w3c.dom.smil;

import org.w3c.dom.NodeList;

/**
 *  An element which contains timed child elements.
 */
public interface ElementTimeContainer extends ElementTime {
    public NodeList getTimeChildren();

    /**
     * Returns the children active at the given instant as a node list.
     */
    public NodeList getActiveChildrenAt(float instant);

}
