package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * Empty div widget that fills a free slot of a layout, such as an empty grid layout cell; its
 * size comes from the server component.
 */
public class VLayoutPlaceHolder extends Widget {

    /**
     * A bare div with no content; only the style name and the size the server gives it show.
     */
    public VLayoutPlaceHolder() {
        Element element = Document.get().createDivElement();
        setElement(element);
        setStyleName("layout-place-holder");
    }
}
