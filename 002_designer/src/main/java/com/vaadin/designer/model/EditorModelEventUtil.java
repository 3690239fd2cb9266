package com.vaadin.designer.model;

import java.util.Collection;
import java.util.List;

/**
 * Utility to help modify and use {@link EditorModelEvent}.
 * 
 * @see EditorModelEvent
 */
public class EditorModelEventUtil {

    /**
     * Finds last component hierarchy change in event. If no component hierarchy
     * change is directly found returns null.
     * 
     * @param editorModelEvent
     * @return last component hierarchy change or null
     */
    public static ComponentHierarchyChange getLastHierarchyChange(
            EditorModelEvent editorModelEvent) {
        // Copies into an array so the scan can run backwards by index over the LinkedList.
        ComponentChange[] changes = getChangesArray(editorModelEvent);
        // Scans from the end so the most recent hierarchy change wins.
        for (int i = changes.length - 1; i >= 0; i--) {
            ComponentChange change = changes[i];
            if (change instanceof ComponentHierarchyChange) {
                return (ComponentHierarchyChange) change;
            }
        }
        return null;
    }

    /**
     * Checks whether passed in collection of {@link ComponentChange} contains
     * any hierarchy changes.
     * 
     * @param changes
     *            changes that are to be checked
     * @return if contains any hierarchy changes
     */
    public static boolean hasHierarchyChanges(
            Collection<ComponentChange> changes) {
        // Stops at the first match; an empty collection gives false.
        for (ComponentChange change : changes) {
            if (change instanceof ComponentHierarchyChange) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether passed in collection of {@link ComponentChange} contains
     * any property changes.
     * 
     * @param changes
     *            changes that are to be checked
     * @return if contains any property changes
     */
    public static boolean hasPropertyChanges(Collection<ComponentChange> changes) {
        for (ComponentChange change : changes) {
            if (change instanceof ComponentPropertyChange) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identifies whether root {@link ComponentModel} was removed and new added
     * in {@link EditorModelEvent}.
     * 
     * @param editorModelEvent
     *            {@link EditorModelEvent} that it needs to be tested
     * @return true if {@link EditorModelEvent} contains removed root added
     *         changes.
     */
    public static boolean isRootReplaced(EditorModelEvent editorModelEvent) {
        List<ComponentChange> changes = editorModelEvent.getChanges();
        // Exactly two changes required; a third change of any kind makes this false.
        if (changes.size() == 2) {
            ComponentChange firstChange = changes.get(0);
            ComponentChange secondChange = changes.get(1);
            if (firstChange instanceof ComponentHierarchyChange
                    && secondChange instanceof ComponentHierarchyChange) {
                ComponentHierarchyChange firstHierarchyChanged = (ComponentHierarchyChange) firstChange;
                ComponentHierarchyChange secondHierarchyChanged = (ComponentHierarchyChange) secondChange;
                // Both changes must have no parent, with REMOVE first and ADD second; the reversed
                // order does not count.
                if (firstHierarchyChanged.getParent() == null
                        && firstHierarchyChanged.getType() == ComponentHierarchyChange.Type.REMOVE
                        && secondHierarchyChanged.getParent() == null
                        && secondHierarchyChanged.getType() == ComponentHierarchyChange.Type.ADD) {

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Identifies whether {@link EditorModelEvent} contains only one
     * {@link ComponentHierarchyChange}.
     * 
     * @param editorModelEvent
     *            {@link EditorModelEvent} that it needs to be tested
     * @return true if only one {@link ComponentHierarchyChange} is inside of
     *         {@link EditorModelEvent}.
     */
    public static boolean isSingleHierarchyChange(
            EditorModelEvent editorModelEvent) {
        // Counts every hierarchy change, so two or more also give false, and property changes are
        // ignored.
        int singleHierarchyAmount = 0;
        for (ComponentChange change : editorModelEvent.getChanges()) {
            if (change instanceof ComponentHierarchyChange) {
                singleHierarchyAmount += 1;
            }
        }
        if (singleHierarchyAmount == 1) {
            return true;
        }
        return false;
    }

    private static ComponentChange[] getChangesArray(
            EditorModelEvent editorModelEvent) {
        Collection<ComponentChange> changes = editorModelEvent.getChanges();
        return changes.toArray(new ComponentChange[changes.size()]);
    }

}
