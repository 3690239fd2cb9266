package com.vaadin.designer.intellij.palette;

import com.vaadin.designer.intellij.model.ComponentType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A named group of component types in the palette. Groups are ordered as the palette lists them:
 * layouts, components, then the project components.
 */
public class ComponentGroup implements Comparable<ComponentGroup> {

    /**
     * Names outside this list rank after it (rank 3) and are ordered among themselves by name.
     */
    private static final List<String> ORDER = Arrays.asList("Layouts", "Components", "Project components");

    private final String name;
    private final Collection<ComponentType> classes;

    public ComponentGroup(String name, Collection<ComponentType> classes) {
        this.name = name;
        // A read-only view over the given collection, not a copy, so later changes to that
        // collection show through.
        this.classes = Collections.unmodifiableCollection(classes);
    }

    public String getName() {
        return name;
    }

    public Collection<ComponentType> getClasses() {
        return classes;
    }

    @Override
    public int compareTo(ComponentGroup other) {
        int result = Integer.compare(rank(name), rank(other.name));
        // Equal ranks fall back to the name, so compareTo gives 0 only for equal names, in step
        // with equals.
        return result != 0 ? result : name.compareTo(other.name);
    }

    private static int rank(String groupName) {
        int index = ORDER.indexOf(groupName);
        return index < 0 ? ORDER.size() : index;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash go by name only; the classes are ignored.
        return o instanceof ComponentGroup && name.equals(((ComponentGroup) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
