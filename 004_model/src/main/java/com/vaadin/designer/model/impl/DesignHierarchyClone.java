/*
 * Builds a standalone copy of the part of a design tree that a list of changes touches, so those
 * sources can be worked on without touching the originals. The constructor finds the deepest
 * component that contains every affected parent, copies its source, and walks the original and the
 * copy in step to map each original component to its cloned source. Attached components still
 * unmapped after that get their own separate copies. Source lookups and the root are then answered
 * from this map instead of from the original source access.
 */
package com.vaadin.designer.model.impl;

import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeAdd;
import com.vaadin.designer.model.DesignChangeHierarchy;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignComponentSourceAccess;

import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DesignHierarchyClone<SOURCE extends DefaultDesignComponentSource>
        implements DesignComponentSourceAccess<SOURCE>,
        DesignRootAccess<SOURCE> {
    /**
     * Keyed by the original component and valued by its cloned source; it is filled only in the
     * constructor.
     */
    private final Map<DesignComponent, SOURCE> sources = new HashMap<>();
    /**
     * Stays null unless the common parent is the design root and isRoot accepts it.
     */
    private SOURCE root;

    @SuppressWarnings("unchecked")
    public DesignHierarchyClone(List<DesignChange> changes,
            DesignComponentSourceAccess<SOURCE> sourceAccess) {

        // Null when no change has an attached component or an attached hierarchy parent; then only
        // the loop below fills the map.
        DesignComponent commonParent = findCommonParentModel(changes);
        if (commonParent != null) {
            SOURCE source = sourceAccess.getSource(commonParent);
            SOURCE cloneSource = (SOURCE) source.copy();
            // The copied subtree is marked as root only when it stands in for the design root
            // itself.
            if (isRoot(commonParent, changes)) {
                setRoot(cloneSource);
            }
            mapComponentWithClone(source, cloneSource);
        }
        for (DesignChange designChange : changes) {
            DesignComponent component = designChange.getComponent();
            // Components inside the copied subtree are already mapped, so they are skipped here
            // and keep a single clone.
            SOURCE cloneComponentSource = getSource(component);
            if (cloneComponentSource == null) {
                SOURCE componentSource = sourceAccess.getSource(component);
                // Detached components get no clone, so getSource returns null for them.
                if (componentSource.isAttached()) {
                    cloneComponentSource = (SOURCE) componentSource.copy();
                    mapComponentWithClone(componentSource, cloneComponentSource);
                }
            }
        }
    }

    private boolean isRoot(DesignComponent parent, List<DesignChange> changes) {
        // A non-null common parent means at least one change exists, so index 0 is present.
        DesignChange change = changes.get(0);
        if (change instanceof DesignChangeAdd) {
            // If the first change adds the common parent itself, the clone is not treated as root
            // even when that component reports itself as root.
            if (change.getComponent() == parent)
                return false;

        }
        return parent.isRoot();
    }

    @SuppressWarnings("unchecked")
    private void mapComponentWithClone(SOURCE source, SOURCE cloneSource) {
        Objects.requireNonNull(source, "Source cannot be null");
        Objects.requireNonNull(cloneSource, "Cloned source cannot be null");
        sources.put(source.getComponent(), cloneSource);
        // Children are paired by index, so the copy must have the same child count and order as
        // the original.
        assert (source.getChildrenCount() == cloneSource.getChildrenCount());
        for (int i = 0; i < source.getChildrenCount(); i++) {
            mapComponentWithClone(
                    (SOURCE) source.getChild(i),
                    (SOURCE) cloneSource.getChild(i));
        }
    }

    @Override
    public SOURCE getSource(DesignComponent component) {
        return sources.get(component);
    }

    @Override
    public SOURCE getRoot() {
        return root;
    }

    @Override
    public void setRoot(SOURCE root) {
        this.root = root;
    }

    /**
     * Returns the map's live value view rather than a copy.
     */
    public Collection<SOURCE> getSources() {
        return sources.values();
    }

    /**
     * This method finds the model that is the common parent of function
     * arguments. Each {@link DesignComponent} is assumed to have at least 1
     * parent in common and the method will throw an
     * {@link IllegalArgumentException} in case it cannot fulfill that
     * assumption
     *
     * @param changes
     *            the changes in which to search for a common parent
     * @return the common parent, or {@code null} if there are no parents
     */
    private DesignComponent findCommonParentModel(
            Collection<DesignChange> changes) {
        Collection<DesignComponent> parents = getAllParents(changes);
        Deque<DesignComponent> searchList = new LinkedList<>();
        for (DesignComponent uncleanParent : parents) {
            if (searchList.isEmpty()) {
                // The first parent seeds the list with its ancestor path, root first and the
                // parent itself last.
                while (uncleanParent != null) {
                    searchList.addFirst(uncleanParent);
                    uncleanParent = uncleanParent.getParent();
                }
            } else {
                boolean ok = false;
                while (uncleanParent != null) {
                    // Trimming from the end down to the first shared ancestor keeps the list as
                    // the path from the root to the deepest ancestor common to every parent seen.
                    // Example: list R,A,B and next parent C under A; C is absent, A is found, and
                    // the list becomes R,A.
                    if (searchList.contains(uncleanParent)) {
                        while (!searchList.getLast().equals(uncleanParent)) {
                            searchList.removeLast();
                        }
                        ok = true;
                        break;
                    }
                    uncleanParent = uncleanParent.getParent();
                }
                // None of this parent's ancestors is in the list, so it belongs to a different
                // tree.
                if (!ok) {
                    throw new IllegalArgumentException(
                            "Parents list supplied contains elements with a different "
                                    + "root then expected.");
                }
            }
        }
        if (searchList.isEmpty()) {
            return null;
        } else {
            // The last element is the deepest shared ancestor.
            return searchList.getLast();
        }
    }

    /**
     * Extract all the {@code parent} {@link DesignComponent}s from the list of
     * {@link DesignChange} argument
     *
     * @param changes
     *            the changes of which to extract the parents
     * @return The set of all the parents
     */
    private Set<DesignComponent> getAllParents(
            Collection<DesignChange> changes) {
        Set<DesignComponent> parents = new HashSet<>();
        for (DesignChange change : changes) {
            DesignComponent component = change.getComponent();
            if (component.isAttached()) {
                DesignComponent componentParent = component.getParent();
                // A root has no parent, so the component stands in for itself.
                if (component.isRoot()) {
                    parents.add(component);
                } else {
                    parents.add(componentParent);
                }
            }
            // A hierarchy change also names a parent, which must fall inside the clone too; it
            // counts even when the component itself is detached.
            if (change instanceof DesignChangeHierarchy) {
                DesignChangeHierarchy hierarchyChange = (DesignChangeHierarchy) change;
                DesignComponent parent = hierarchyChange.getParent();
                if (parent != null && parent.isAttached()) {
                    parents.add(parent);
                }
            }

        }
        return parents;
    }

}
