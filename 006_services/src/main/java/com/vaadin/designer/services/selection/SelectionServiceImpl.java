/*
 * Holds the current selection and notifies listeners around each change. setSelection first sends
 * onSelectionAboutToChange, then stores the value, then sends onSelectionChange, so listeners in
 * the first phase still read the old value through getSelection.
 */
package com.vaadin.designer.services.selection;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.SelectionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation for {@link SelectionService}.
 */
public class SelectionServiceImpl extends AbstractService
        implements SelectionService {

    // Volatile so that selection updates are visible across threads.
    private volatile SelectionService.Selection selection;
    /**
     * Copy-on-write lets listeners add or remove listeners while an event is being delivered,
     * since each loop runs over a snapshot taken when it starts.
     */
    private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();

    @Override
    public SelectionService.Selection getSelection() {
        return selection;
    }

    @Override
    public void setSelection(SelectionService.Selection component,
            String selectionSourceId) {
        // This is a reference comparison: setting the same instance again fires nothing, but an
        // equal yet distinct instance counts as a change. Null is accepted and clears the
        // selection.
        if (getSelection() == component) {
            return;
        }
        // A selection wrapping null content is rejected before any listener hears of it, and the
        // stored selection stays as it was.
        if (component != null && component.get() == null) {
            throw new IllegalArgumentException(
                    "Selection content cannot be null");
        }
        fireSelectionAboutToChange(component, selectionSourceId);
        selection = component;
        fireSelectionChanged(component, selectionSourceId);
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    private void fireSelectionAboutToChange(
            SelectionService.Selection selected, String selectionSourceId) {

        // Each phase builds its own event, and both events carry the new selection and the source
        // id.
        SelectionService.SelectionEvent event = new SelectionService.SelectionEvent(
                selected, selectionSourceId);
        for (SelectionService.SelectionListener listener : selectionListeners) {
            listener.onSelectionAboutToChange(event);
        }

    }

    private void fireSelectionChanged(SelectionService.Selection selected,
            String selectionSourceId) {
        SelectionService.SelectionEvent selectionEvent = new SelectionService.SelectionEvent(
                selected, selectionSourceId);
        for (SelectionService.SelectionListener listener : selectionListeners) {
            listener.onSelectionChange(selectionEvent);
        }

    }

}
