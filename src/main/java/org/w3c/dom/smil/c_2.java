package org.w3c.dom.smil;

/**
 * Time container whose children play one after another.
 */
public interface c_2 extends ElementTimeContainer {
}
