package org.w3c.dom.smil;

import org.w3c.dom.NodeList;

/**
 *  Layout element giving access to the root layout and the regions.
 */
public interface SMILLayoutElement extends SMILElement {
    public SMILRootLayoutElement getRootLayout();

    /**
     * Regions come back as a generic node list, not a typed list.
     */
    public NodeList getRegions();

}
