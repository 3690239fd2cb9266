/*
 * Drop handler for the empty placeholder widget. It adds the "drag-over" style-dependent name
 * while a drag is over the widget and removes it when the drag leaves or drops. A drop is accepted
 * only when both the widget's postDropHook and the base handler's drop agree.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.client.ui.dd.VDragEvent;

import fi.jasoft.dragdroplayouts.client.ui.VDDAbstractDropHandler;

class EmptyContainerPlaceHolderDropHandler
        extends
        VDDAbstractDropHandler<VEmptyContainerPlaceHolder> {
    private static final String DRAG_HIGHLIGHT = "drag-over";

    EmptyContainerPlaceHolderDropHandler(EmptyContainerPlaceHolderConnector c) {
        super(c);
    }

    @Override
    public void dragEnter(VDragEvent drag) {
        super.dragEnter(drag);
        getConnector().getWidget().addStyleDependentName(DRAG_HIGHLIGHT);
    }

    @Override
    public void dragLeave(VDragEvent drag) {
        super.dragLeave(drag);
        getConnector().getWidget().removeStyleDependentName(DRAG_HIGHLIGHT);
    }

    @Override
    public boolean drop(VDragEvent drag) {
        getConnector().getWidget().removeStyleDependentName(DRAG_HIGHLIGHT);
        // The highlight was already removed above, so it is cleared even for a rejected drop. If
        // the hook returns false, the short-circuit means super.drop is never called.
        if (!getConnector().getWidget().postDropHook(drag)
                || !super.drop(drag)) {
            return false;
        }

        return true;
    }

    @Override
    public EmptyContainerPlaceHolderConnector getConnector() {
        return (EmptyContainerPlaceHolderConnector) super.getConnector();
    }
}
