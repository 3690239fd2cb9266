package com.vaadin.designer.intellij.model;

import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.palette.ComponentGroup;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.model.vaadin.CoreComponents;
import com.vaadin.designer.server.ComponentClassGroups;
import com.vaadin.ui.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * A component class as the palette and the outline show it: its class name, its simple name and
 * its icon.
 */
public class ComponentType {

    /**
     * The groups of the core components, in the order the palette shows them.
     */
    private static final List<String> SYSTEM_GROUPS = Arrays.asList("Layouts", "Components");

    /**
     * Must match the third name in ComponentGroup's order, or this group ranks with unknown names.
     */
    private static final String PROJECT_COMPONENTS_GROUP = "Project components";

    private final String id;
    private final String label;
    private final Icon icon;

    private ComponentType(String id, String label, Icon icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
    }

    /**
     * The type of the component class of the given name; a class without an icon of its own, as a
     * project component, gets the icon of a plain component.
     */
    public static ComponentType get(Project project, String className) {
        Icon icon = DesignerIconLoader.getComponentIcon(className);
        if (icon == null) {
            icon = DesignerIconLoader.getComponentIcon(Component.class.getName());
        }
        // The label is the text after the last dot, e.g. "com.vaadin.ui.Button" gives "Button"; a
        // name without a dot is used whole.
        return new ComponentType(className, className.substring(className.lastIndexOf('.') + 1), icon);
    }

    /**
     * The project's own components found by the scan, as the palette's project components group.
     */
    public static ComponentGroup getCustomComponents(Project project, Collection<String> classNames) {
        // Copied so that sorting leaves the caller's collection as it was. Sorting is by full
        // class name, so "a.z.Box" comes before "b.a.Area".
        List<String> sorted = new ArrayList<>(classNames);
        Collections.sort(sorted);
        return new ComponentGroup(PROJECT_COMPONENTS_GROUP, getTypes(project, sorted));
    }

    /**
     * The core components, grouped into layouts and components.
     */
    public static Collection<ComponentGroup> getSystemComponents(Project project) {
        ComponentClassGroups groups = new ComponentClassGroups(CoreComponents.getComponentClassNames(),
                Collections.<String>emptyList());
        List<ComponentGroup> result = new ArrayList<>();
        // One group per name in SYSTEM_GROUPS, in that order, even when a group has no classes.
        for (String groupName : SYSTEM_GROUPS) {
            result.add(new ComponentGroup(groupName, getTypes(project, groups.getClasses(groupName))));
        }
        return result;
    }

    private static List<ComponentType> getTypes(Project project, Collection<String> classNames) {
        List<ComponentType> types = new ArrayList<>();
        for (String className : classNames) {
            types.add(get(project, className));
        }
        return types;
    }

    /**
     * The fully qualified class name.
     */
    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // The label is what default renderers such as lists show for this type.
        return label;
    }
}
