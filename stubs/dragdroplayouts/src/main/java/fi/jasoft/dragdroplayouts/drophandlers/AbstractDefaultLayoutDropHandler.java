/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

/**
 * Base of the layouts' default drop handlers: sorts a drop into a reordering within the target
 * layout, a drop of a child dragged from another layout, or a native HTML5 drop (or any drop
 * that brings no child component), and hands it to the matching method.
 */
@SuppressWarnings("serial")
public abstract class AbstractDefaultLayoutDropHandler implements DropHandler {

    @Override
    public AcceptCriterion getAcceptCriterion() {
        return AcceptAll.get();
    }

    @Override
    public void drop(DragAndDropEvent event) {
        Transferable transferable = event.getTransferable();
        if (getDraggedComponent(event) == null) {
            handleHTML5Drop(event);
        } else if (transferable.getSourceComponent() == event
                .getTargetDetails().getTarget()) {
            handleComponentReordering(event);
        } else {
            handleDropFromLayout(event);
        }
    }

    /**
     * A child of the target layout was dragged within it. By default it is put where a child of
     * another layout would go (adding a child a layout holds moves it).
     */
    protected void handleComponentReordering(DragAndDropEvent event) {
        handleDropFromLayout(event);
    }

    /**
     * A child of another layout was dragged onto the target layout.
     */
    protected abstract void handleDropFromLayout(DragAndDropEvent event);

    /**
     * A native HTML5 drop: it brings data, not a component, so by default nothing is added.
     */
    protected void handleHTML5Drop(DragAndDropEvent event) {
        // nothing to add
    }

    /**
     * @return the dragged child, or null when the drop brings none
     */
    protected static Component getDraggedComponent(DragAndDropEvent event) {
        if (event.getTransferable() instanceof LayoutBoundTransferable) {
            return ((LayoutBoundTransferable) event.getTransferable())
                    .getComponent();
        }
        return null;
    }

    /**
     * @return index clamped to 0..size, where anything outside means the end
     */
    protected static int clampIndex(int index, int size) {
        return index < 0 || index > size ? size : index;
    }
}
