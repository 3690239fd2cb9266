/*
 * Div-based widget shown where a container has no content. It holds the drop handler that its
 * connector sets and clears, and it keeps a defined size by replacing a blank width or height with
 * a default. Its HasWidgets methods hold no children: add and clear do nothing, remove returns
 * false and iterator returns null.
 */
package com.vaadin.designer.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;

import java.util.Iterator;

public class VEmptyContainerPlaceHolder extends Widget implements HasWidgets,
        VDDHasDropHandler<EmptyContainerPlaceHolderDropHandler> {

    private EmptyContainerPlaceHolderDropHandler dropHandler;

    public VEmptyContainerPlaceHolder() {
        Element element = Document.get().createDivElement();
        setElement(element);
        setStyleName("empty-container-place-holder");

        // Setup the default size of the component
        setWidth("");
        setHeight("");
    }

    @Override
    public void add(Widget w) {
    }

    @Override
    public void clear() {
    }

    @Override
    public EmptyContainerPlaceHolderDropHandler getDropHandler() {
        return dropHandler;
    }

    @Override
    public Iterator<Widget> iterator() {
        return null;
    }

    @Override
    public boolean remove(Widget w) {
        return false;
    }

    @Override
    public void setDropHandler(EmptyContainerPlaceHolderDropHandler dropHandler) {
        this.dropHandler = dropHandler;
    }

    @Override
    public void setHeight(String height) {
        // Ensure height is always defined
        if (height == null || height.trim().length() == 0) {
            height = "30px";
        }
        super.setHeight(height);
    }

    @Override
    public void setWidth(String width) {
        // Ensure width is always defined
        if (width == null || width.trim().length() == 0) {
            width = "100px";
        }
        super.setWidth(width);
    }

    /**
     * The drop handler calls this before the base drop, and returning false rejects the drop. Here
     * every drop is accepted.
     */
    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }
}
