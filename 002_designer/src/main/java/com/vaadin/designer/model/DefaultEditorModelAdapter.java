package com.vaadin.designer.model;

/**
 * An {@link EditorModelAdapter} that hands each change of a model event, in
 * order, to {@link #hierarchyChange} or {@link #propertyChange}. A handler
 * stops the processing of the rest of the event by throwing
 * {@link EditorModelEventProcessedException}.
 */
public abstract class DefaultEditorModelAdapter extends EditorModelAdapter {

    /**
     * Thrown by a change handler when the whole event has been handled and
     * its remaining changes need no processing.
     */
    public static class EditorModelEventProcessedException extends Exception {

        private static final long serialVersionUID = 1L;

    }

    @Override
    public void onModelChanged(EditorModelEvent event) {
        try {
            // Changes are handled in event order; a change of any other kind is passed over.
            for (ComponentChange change : event.getChanges()) {
                if (change instanceof ComponentHierarchyChange) {
                    hierarchyChange((ComponentHierarchyChange) change);
                } else if (change instanceof ComponentPropertyChange) {
                    propertyChange((ComponentPropertyChange) change);
                }
            }
        } catch (EditorModelEventProcessedException e) {
            // the event has been handled
        }
    }

    /**
     * Both handlers do nothing by default, so a subclass overrides only the kinds of change it
     * needs.
     */
    protected void hierarchyChange(ComponentHierarchyChange change)
            throws EditorModelEventProcessedException {
    }

    protected void propertyChange(ComponentPropertyChange change)
            throws EditorModelEventProcessedException {
    }

}
