package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Element;

/**
 * A design editor client side representation of a view embedded into parent view
 * at offset (getLeftShift()/getTopShift()).
 * 
 */
public interface ShiftedRectangle {

    /**
     * Element the shift offsets apply to.
     */
    Element getContentElement();

    int getLeftShift();

    int getTopShift();

}
