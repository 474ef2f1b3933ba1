package org.w3c.dom.smil;

/**
 * Time container whose children play one after another.
 */
public interface ElementSequentialTimeContainer extends ElementTimeContainer {
}
