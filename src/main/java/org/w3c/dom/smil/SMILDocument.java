package org.w3c.dom.smil;

import org.w3c.dom.Document;

/**
 *  Document with a layout and a body element.
 */
public interface SMILDocument extends Document, ElementSequentialTimeContainer {
    /**
     * Gives typed access to the document's layout and body elements.
     */
    public SMILLayoutElement getLayout();

    public SMILElement getBody();

}
