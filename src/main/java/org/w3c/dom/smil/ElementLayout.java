package org.w3c.dom.smil;

/**
 * Size and background color of a box.
 */
public interface ElementLayout {
    /**
     * Width and height are whole numbers, and no unit is fixed here.
     */
    public int getWidth();
    public void setWidth(int width);

    public int getHeight();
    public void setHeight(int height);

    public String getBackgroundColor();
    public void setBackgroundColor(String backgroundColor);

}
