/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts.drophandlers;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout;
import fi.jasoft.dragdroplayouts.details.AbsoluteLayoutTargetDetails;

/**
 * Places the dragged child at the dropped left and top offsets (pixels). A dragged layout
 * dropped over itself is moved within the absolute layout that holds it.
 */
@SuppressWarnings("serial")
public class DefaultAbsoluteLayoutDropHandler extends
        AbstractDefaultLayoutDropHandler {

    @Override
    public void drop(DragAndDropEvent event) {
        if (getDraggedComponent(event) != null
                && getDraggedComponent(event) == event.getTargetDetails()
                        .getTarget()) {
            handleDropFromAbsoluteParentLayout(event);
        } else {
            super.drop(event);
        }
    }

    /**
     * Moves the child within the target layout; its position object is changed in place.
     */
    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        DDAbsoluteLayout layout = (DDAbsoluteLayout) details.getTarget();
        setOffsets(layout.getPosition(getDraggedComponent(event)), details);
    }

    /**
     * Moves a dragged layout that was dropped over itself within the absolute layout holding it
     * (the drag source, else its parent); its position object is changed in place.
     */
    protected void handleDropFromAbsoluteParentLayout(DragAndDropEvent event) {
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        Component component = getDraggedComponent(event);
        Component holder = event.getTransferable().getSourceComponent();
        if (!(holder instanceof AbsoluteLayout)
                || component.getParent() != holder) {
            holder = component.getParent();
        }
        if (holder instanceof AbsoluteLayout) {
            setOffsets(((AbsoluteLayout) holder).getPosition(component),
                    details);
        }
    }

    /**
     * Adds the child from another layout at the dropped offsets.
     */
    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        DDAbsoluteLayout layout = (DDAbsoluteLayout) details.getTarget();
        layout.addComponent(getDraggedComponent(event),
                "left:" + details.getRelativeLeft() + "px;top:"
                        + details.getRelativeTop() + "px");
    }

    private static void setOffsets(AbsoluteLayout.ComponentPosition position,
            AbsoluteLayoutTargetDetails details) {
        position.setLeft((float) details.getRelativeLeft(),
                Sizeable.Unit.PIXELS);
        position.setTop((float) details.getRelativeTop(), Sizeable.Unit.PIXELS);
    }
}
