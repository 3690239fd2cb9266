package com.vaadin.designer.model;

import com.vaadin.designer.model.vaadin.CoreComponents;
import com.vaadin.designer.server.PaletteGroups;
import com.vaadin.ui.AbstractComponent;

import java.util.Collection;

/**
 * The palette groups and the core component classes under the names the
 * Eclipse plug-in uses; {@link PaletteGroups} and {@link CoreComponents} hold
 * them.
 */
public class Components {

    /**
     * The same array object PaletteGroups holds, not a copy, so changing an element changes it for
     * both.
     */
    public static final String[] PALETTE_GROUP_NAMES = PaletteGroups.PALETTE_GROUP_NAMES;

    public static final Collection<Class<? extends AbstractComponent>> CORE_COMPONENT_CLASSES = CoreComponents.CORE_COMPONENT_CLASSES;

}
