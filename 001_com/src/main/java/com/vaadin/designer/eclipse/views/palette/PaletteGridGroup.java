/*
 * Icon-grid variant of AbstractPaletteGroup that builds one icon item per component name through
 * ComponentPaletteItem.createIconItem.
 */
package com.vaadin.designer.eclipse.views.palette;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;

/**
 * Palette group showing components as icons.
 */
class PaletteGridGroup extends AbstractPaletteGroup {

    static final int SPACING_FACTOR = 8;

    /**
     * Uses the shorter base constructor, without the style and extra number that PaletteListGroup
     * passes.
     */
    PaletteGridGroup(IProject project, Composite parent, List<String> componentNames) {
        super(project, parent, componentNames);
    }

    @Override
    protected ComponentPaletteItem createItem(String name) {
        return ComponentPaletteItem.createIconItem(getProject(), this, name);
    }

}
