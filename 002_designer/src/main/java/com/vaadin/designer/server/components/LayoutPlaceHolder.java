/*
 * Empty component styled "layout-placeholder", 100px by 30px by default; setDefaultWidth and
 * setDefaultHeight each restore one of those defaults.
 */
package com.vaadin.designer.server.components;

import com.vaadin.ui.AbstractComponent;

public class LayoutPlaceHolder extends AbstractComponent {
    public LayoutPlaceHolder() {
        this("100px", "30px");
    }

    public LayoutPlaceHolder(String width, String height) {
        setStyleName("layout-placeholder");
        setWidth(width);
        setHeight(height);
    }

    public void setDefaultHeight() {
        setHeight("30px");
    }

    public void setDefaultWidth() {
        setWidth("100px");
    }
}
