package com.vaadin.designer.server;

import java.util.Collections;
import java.util.List;

/**
 * Model class used for delivering groups of component classes mapped to string
 * keys.
 * 
 * This class is designed to be used as the elements in the {@link Map} of
 * {@link ComponentClassGroups}.
 * 
 */
public class ComponentClassGroup {

    /**
     * Stored as an unmodifiable view; the caller's list is wrapped, not copied, so later changes
     * to it stay visible.
     */
    private List<String> classes;

    public ComponentClassGroup(List<String> classes) {
        this.classes = Collections.unmodifiableList(classes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ComponentClassGroup) {
            ComponentClassGroup group = (ComponentClassGroup) obj;
            // Equality and hash depend only on the class names in order.
            return classes.equals(group.classes);
        }
        return false;
    }

    public List<String> getClasses() {
        return classes;
    }

    @Override
    public int hashCode() {
        return classes.hashCode();
    }
}
