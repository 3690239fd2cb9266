/*
 * Builds a palette tile for an add-on: the tile is registered under the generic add-on class,
 * keeps the given add-on class name for lookup, and shows the icon above the add-on's simple name.
 */
package com.vaadin.designer.server.components;

import com.vaadin.server.ExternalResource;
import com.vaadin.shared.ui.label.ContentMode;

public class AddonComponentIcon extends ComponentIcon {

    private final String clazz;

    public AddonComponentIcon(String className, ExternalResource icon) {
        super(GenericAddon.class, icon);
        clazz = className;

        // Splitting on a literal dot keeps the last segment, e.g. "a.b.MyWidget" gives "MyWidget";
        // a name without dots is used whole.
        String[] split = className.split("[.]");
        String classSimpleName = split[split.length - 1];

        setValue("<img src=\"" + icon.getURL()
                + "\" width=90 height=50><br/>" + classSimpleName);
        setContentMode(ContentMode.HTML);
        setStyleName("v-component-palette-icon");
        setWidth("130px");
        setHeight("80px");
        setId(classSimpleName + "-palette-icon");
    }

    public String getClassName() {
        return clazz;
    }

    @Override
    public Class<?> getComponentClass() {
        return GenericAddon.class;
    }
}
