/*
 * Replays a recorded sequence of component model changes against an editor controller: redo
 * applies them in recorded order with their new values, and undo walks them backwards applying the
 * inverse of each. Both directions run their Runnable through the controller's execute method. A
 * veto from the controller is logged rather than rethrown, so the caller is not told that the
 * replay was refused.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.model.ComponentChange;
import com.vaadin.designer.model.ComponentHierarchyChange;
import com.vaadin.designer.model.ComponentPropertyChange;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelVetoException;

import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UndoableOperation is responsible to store changes and provide
 * undo/redo when the editor is changed.
 *
 */
class EditorModelUndoableOperation extends AbstractUndoableOperation {

    private class RedoOperation implements Runnable {

        @Override
        public void run() {
            // Changes are applied first to last, so a parent added earlier in the list exists
            // before a later change refers to it.
            for (ComponentChange change : changes) {
                // Any change that is not a property change is cast to a hierarchy change; a change
                // of some other type would make the cast throw.
                if (change instanceof ComponentPropertyChange) {
                    ComponentPropertyChange propertyChange = (ComponentPropertyChange) change;
                    controller.setComponentModelProperty(
                            propertyChange.getComponent(),
                            propertyChange.getProperty(),
                            propertyChange.getNewValue());
                } else {
                    ComponentHierarchyChange hierarchyChange = (ComponentHierarchyChange) change;
                    // Hierarchy types other than ADD and REMOVE are ignored in both directions.
                    switch (hierarchyChange.getType()) {
                    case ADD:
                        controller.addComponentModel(
                                hierarchyChange.getComponent(),
                                hierarchyChange.getParent(),
                                hierarchyChange.getIndex());
                        break;
                    case REMOVE:
                        controller.removeComponentModel(
                                hierarchyChange.getComponent());
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }

    private class UndoOperation implements Runnable {

        @Override
        public void run() {
            // Reverse order matters: if the list holds "add A" and then "set A's caption", undo
            // must restore the caption before A is removed.
            for (Iterator<ComponentChange> changesIterator =
                    changes.descendingIterator(); changesIterator.hasNext();) {
                ComponentChange change = changesIterator.next();
                if (change instanceof ComponentPropertyChange) {
                    ComponentPropertyChange propertyChange =
                            (ComponentPropertyChange) change;
                    controller.setComponentModelProperty(
                            propertyChange.getComponent(),
                            propertyChange.getProperty(),
                            propertyChange.getOldValue());
                } else {
                    ComponentHierarchyChange hierarchyChange =
                            (ComponentHierarchyChange) change;
                    switch (hierarchyChange.getType()) {
                    // An ADD is undone by removing the component that it added.
                    case ADD:
                        controller.removeComponentModel(
                                hierarchyChange.getComponent());
                        break;
                    // A REMOVE is undone by re-adding the component to its recorded parent at its
                    // recorded index, so its original sibling position is restored.
                    case REMOVE:
                        controller.addComponentModel(
                                hierarchyChange.getComponent(),
                                hierarchyChange.getParent(),
                                hierarchyChange.getIndex());
                        break;
                    default:
                        break;
                    }
                }
            }
        }

    }

    private static final Logger LOGGER = Logger
            .getLogger(EditorModelUndoableOperation.class.getCanonicalName());

    private final EditorController controller;
    /**
     * Deque so that undo can take a descending iterator over the same changes that redo walks
     * forward.
     */
    private final Deque<ComponentChange> changes;

    /**
     * Creates a new UndoableOperation instance.
     */
    public EditorModelUndoableOperation(EditorController controller,
            Collection<ComponentChange> changes) {
        this.controller = controller;
        // The changes are copied into a new list, so later edits to the caller's collection do not
        // alter what is replayed.
        this.changes = new LinkedList<>(changes);
    }

    @Override
    public void executeRedo() {
        try {
            // The veto is caught here, so executeRedo returns normally even when nothing was
            // applied.
            controller.execute(new RedoOperation(), false);
        } catch (EditorModelVetoException e) {
            LOGGER.log(Level.SEVERE, "Redo veto.", e);
        }
    }

    @Override
    public void executeUndo() {
        try {
            controller.execute(new UndoOperation(), false);
        } catch (EditorModelVetoException e) {
            LOGGER.log(Level.SEVERE, "Undo veto.", e);
        }
    }

    @Override
    public String getLabel() {
        // The label is always empty.
        return "";
    }
}
