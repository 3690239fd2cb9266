/*
 * Tells declarative design writing to write data for every component, whatever its type. The
 * private constructor leaves get() returning one shared instance.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.ShouldWriteDataDelegate;

public class DesignerDataDelegate implements ShouldWriteDataDelegate {

    private static final DesignerDataDelegate INSTANCE = new DesignerDataDelegate();

    private DesignerDataDelegate() {
    }

    public static DesignerDataDelegate get() {
        return INSTANCE;
    }

    @Override
    public boolean shouldWriteData(Component component) {
        return true;
    }

}
