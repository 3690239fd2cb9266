package com.vaadin.designer.eclipse.views.palette;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Palette group showing components as a text list.
 */
class PaletteListGroup extends AbstractPaletteGroup {

    PaletteListGroup(IProject project, Composite parent, List<String> componentNames) {
        // List groups scroll vertically; the meaning of the last argument is defined by the base
        // class.
        super(project, SWT.V_SCROLL, parent, componentNames, 10);
    }

    @Override
    protected ComponentPaletteItem createItem(String name) {
        // List groups show each component as a text item.
        return ComponentPaletteItem.createTextItem(getProject(), this, name);
    }

}
