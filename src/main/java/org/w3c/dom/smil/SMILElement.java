package org.w3c.dom.smil;

import org.w3c.dom.Element;

/**
 *  Element with an id.
 */
public interface SMILElement extends Element {
    /**
     * The id is a plain string and can be replaced.
     */
    public String getId();
    public void setId(String id);

}
