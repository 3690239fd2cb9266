/*
 * Defines a palette view backed by an SWT control that holds component class groups, filters them
 * by text and accepts a ComponentActionDelegate.
 */
package com.vaadin.designer.eclipse.views.palette;

import com.vaadin.designer.server.ComponentClassGroups;

import org.eclipse.swt.widgets.Control;

public interface PaletteViewer {

    Control getControl();

    void setDelegate(ComponentActionDelegate delegate);

    void filter(String text);

    void setComponents(ComponentClassGroups componentClassGroups);

    ComponentClassGroups getComponents();

}
