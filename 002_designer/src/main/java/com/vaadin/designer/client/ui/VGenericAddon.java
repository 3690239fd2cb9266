package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * Box that stands in on the canvas for an add-on the designer cannot render; it shows the text
 * it is given, the add-on's simple class name.
 */
public class VGenericAddon extends Widget {

    /**
     * A bare div; the "generic-addon" style name is all that tells it apart on the canvas.
     */
    public VGenericAddon() {
        Element element = Document.get().createDivElement();
        setElement(element);
        setStyleName("generic-addon");
    }

    /**
     * Shows the given text as plain text; null shows nothing.
     */
    public void setContentText(String text) {
        // setInnerText escapes the text, so markup in a name is shown rather than parsed.
        getElement().setInnerText(text == null ? "" : text);
    }
}
