/*
 * Gets and sets the paper's width and height and its left and top scroll offsets, all as ints.
 */
package com.vaadin.designer.services.viewport;

public interface PaperProperties {

    int getPaperHeight();

    void setPaperHeight(int paperHeight);

    int getPaperScrollLeft();

    void setPaperScrollLeft(int scrollLeft);

    int getPaperScrollTop();

    void setPaperScrollTop(int scrollTop);

    int getPaperWidth();

    void setPaperWidth(int paperWidth);
}
