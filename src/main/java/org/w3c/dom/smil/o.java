package org.w3c.dom.smil;

/**
 * The layout's root region: the size and background of the whole presentation.
 */
public interface o extends SMILElement, ElementLayout {
}
