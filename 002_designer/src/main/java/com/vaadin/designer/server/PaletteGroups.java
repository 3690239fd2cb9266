/*
 * Names the palette groups; PALETTE_GROUP_NAMES lists layouts, components and project components
 * in that order.
 */
package com.vaadin.designer.server;

public interface PaletteGroups {

    public static final String PALETTE_LAYOUTS_GROUP = "Layouts";
    public static final String PALETTE_COMPONENTS_GROUP = "Components";
    public static final String PALETTE_ADDONS_GROUP = "Project components";

    public static final String[] PALETTE_GROUP_NAMES = {
            PALETTE_LAYOUTS_GROUP, PALETTE_COMPONENTS_GROUP,
            PALETTE_ADDONS_GROUP };

}
