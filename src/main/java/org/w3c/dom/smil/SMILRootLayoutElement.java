package org.w3c.dom.smil;

/**
 * The layout's root region: the size and background of the whole presentation.
 */
public interface SMILRootLayoutElement extends SMILElement, ElementLayout {
}
