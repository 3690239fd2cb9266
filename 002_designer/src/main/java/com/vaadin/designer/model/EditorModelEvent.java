package com.vaadin.designer.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Event that groups single changes {@link ComponentChange} to
 * {@link ComponentModel} hierarchy.
 * <p>
 * Provides all {@link ComponentChange} that are included inside of event.
 * Changes are indexed by changed {@link ComponentModel}.
 * 
 * @see ComponentChange
 * @see EditorController
 */
public class EditorModelEvent {

    /**
     * Per-component index of the same changes held in modelChanges; each change appears once in
     * both, so list sizes across all keys sum to countChanges().
     */
    private final Map<ComponentModel, List<ComponentChange>> componentChanges = new HashMap<ComponentModel, List<ComponentChange>>();

    private final EditorController controller;

    /**
     * Arrival order of every change; first/last accessors and utility scans rely on this order.
     */
    private final List<ComponentChange> modelChanges = new LinkedList<>();

    EditorModelEvent(EditorController controller,
            Collection<ComponentChange> changes) {
        this.controller = controller;
        for (ComponentChange change : changes) {
            registerChangeIntoEvent(change);
        }
    }

    /**
     * Builds the same two indexes as registerChangeIntoEvent, for exactly one change.
     */
    EditorModelEvent(EditorController controller, ComponentChange change) {
        this.controller = controller;
        modelChanges.add(change);
        List<ComponentChange> list = new ArrayList<ComponentChange>();
        list.add(change);
        componentChanges.put(change.getComponent(), list);
    }

    /**
     * Passes the given {@link ComponentChange} to the {@link EditorController}
     * of this event.
     * 
     * @param change
     *            change to be added
     */
    public void addChange(ComponentChange change) {
        // Goes to the controller, not into this event, so countChanges() and getChanges() do not
        // see it.
        controller.addChange(change);
    }

    /**
     * Count of all {@link ComponentChange}.
     * 
     * @return count of all changes
     */
    public int countChanges() {
        return modelChanges.size();
    }

    /**
     * Returns all changed {@link ComponentModel} inside this event.
     * 
     * @return changed components
     */
    public Collection<ComponentModel> getChangedComponents() {
        // Live key view of the internal map; removing from it would desynchronise the two indexes.
        return componentChanges.keySet();
    }

    /**
     * Gets all {@link ComponentChange} for all changed components.
     * <p>
     * Returned list can not be changed.
     * 
     * @return collection of all {@link ComponentChange}
     */
    public List<ComponentChange> getChanges() {
        return Collections.unmodifiableList(modelChanges);
    }

    /**
     * Gets {@link ComponentChange} by specific indexed changed
     * {@link ComponentModel}.
     * <p>
     * Returned list can not be changed.
     * 
     * @return collection of all {@link ComponentChange}
     */
    public List<ComponentChange> getChanges(ComponentModel componentModel) {
        // Throws NullPointerException for a component with no changes in this event, since the map
        // lookup returns null.
        return Collections.unmodifiableList(componentChanges
                .get(componentModel));
    }

    /**
     * Exposes {@link EditorController} so it can be accessed inside of
     * listener.
     * 
     * @return editor controller
     */
    public EditorController getController() {
        return controller;
    }

    /**
     * Gets first {@link ComponentChange} stored for event
     * 
     * @return first change
     */
    public ComponentChange getFirstChange() {
        // Throws IndexOutOfBoundsException when the event holds no changes.
        return modelChanges.get(0);
    }

    /**
     * Gets last {@link ComponentChange} stored for event
     * 
     * @return last change
     */
    public ComponentChange getLastChange() {
        // For an empty event size() - 1 is -1, which throws IndexOutOfBoundsException.
        return modelChanges.get(modelChanges.size() - 1);
    }

    /**
     * If there is only one {@link ComponentChange} in event returns true,
     * otherwise false.
     * 
     * @return true if event contains exactly one change
     */
    public boolean isSingleChange() {
        if (modelChanges.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Register single {@link ComponentChange} into this event.
     * 
     * @param change
     *            change to be registered
     */
    void registerChangeIntoEvent(ComponentChange change) {
        // Changes for one component share a list, so a component with three changes is one key
        // with three entries.
        List<ComponentChange> list = componentChanges.get(change
                .getComponent());
        if (list == null) {
            list = new ArrayList<ComponentChange>();
            componentChanges.put(change.getComponent(), list);
        }
        list.add(change);
        modelChanges.add(change);
    }
}
