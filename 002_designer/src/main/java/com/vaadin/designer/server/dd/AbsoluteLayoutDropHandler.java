/*
 * Handles drops onto an absolute layout and records the resulting position in the design model as
 * a CSS position string. For reordering and for drops from a parent absolute layout, the library
 * handler moves the component first. The position read from the layout is then adjusted so
 * percentage offsets and pixel right/bottom values survive, and it is written as a property
 * change. Drops from other layouts become a model move carrying the new position, and palette
 * drops insert a snippet at the pointer's pixel offsets.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.Move;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout;
import fi.jasoft.dragdroplayouts.details.AbsoluteLayoutTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultAbsoluteLayoutDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class AbsoluteLayoutDropHandler extends
        DefaultAbsoluteLayoutDropHandler {

    /**
     * Raw "relativeBottom" entry of the drop details, cast without conversion; it is null when the
     * entry is absent, and updatePositions then applies nothing.
     */
    private static Integer getBottomPixels(
            AbsoluteLayoutTargetDetails details) {
        return (Integer) details.getData("relativeBottom");
    }

    /**
     * Returns the left offset only when it is a pixel value; a null position, an unset left or any
     * other unit such as percentage yields null, which callers read as "not in pixels".
     */
    private static Float getLeftPixels(AbsoluteLayout.ComponentPosition position) {
        if (position != null && position.getLeftValue() != null
                && position.getLeftUnits() == Sizeable.Unit.PIXELS) {
            return position.getLeftValue();
        }
        return null;
    }

    private static Integer getRightPixels(
            AbsoluteLayoutTargetDetails details) {
        return (Integer) details.getData("relativeRight");
    }

    /**
     * Same rule as getLeftPixels, applied to the top offset.
     */
    private static Float getTopPixels(AbsoluteLayout.ComponentPosition position) {
        if (position != null && position.getTopValue() != null
                && position.getTopUnits() == Sizeable.Unit.PIXELS) {
            return position.getTopValue();
        }
        return null;
    }

    /**
     * Shifts right and bottom by the distance that left and top moved, so the implied pixel width
     * and height stay the same. For example, old left 10, new left 30 and right 50 give a right of
     * 30. Each side changes only when the old offset was in pixels and the opposite side is a
     * pixel value.
     */
    private static void updateBottomRightPixels(AbsoluteLayout.ComponentPosition position,
            Float oldLeft, Float oldTop) {
        if (oldLeft != null && position.getRightValue() != null
                && position.getRightUnits() == Sizeable.Unit.PIXELS) {
            position.setRightValue(position.getRightValue()
                    - (position.getLeftValue() - oldLeft));
        }
        if (oldTop != null && position.getBottomValue() != null
                && position.getBottomUnits() == Sizeable.Unit.PIXELS) {
            position.setBottomValue(position.getBottomValue()
                    - (position.getTopValue() - oldTop));
        }
    }

    /**
     * Rebuilds the moved position from the pre-move copy: unset or non-pixel left/top are cleared,
     * percentage left/top are restored unchanged, and right/bottom take the client's relative
     * values.
     */
    private static void updatePositions(AbsoluteLayout.ComponentPosition position,
            AbsoluteLayout.ComponentPosition oldPosition, AbsoluteLayoutTargetDetails details) {
        Float oldLeft = getLeftPixels(oldPosition);
        Float oldTop = getTopPixels(oldPosition);

        // Reset missing values
        if (oldLeft == null) {
            // A percentage left also lands here, since getLeftPixels returns null for it, and is
            // restored just below; e.g. an old left of 20% is cleared, then set back to 20%.
            position.setLeft(null, null);
        }
        if (oldTop == null) {
            position.setTop(null, null);
        }

        if (Sizeable.Unit.PERCENTAGE.equals(oldPosition.getLeftUnits())) {
            position.setLeft(oldPosition.getLeftValue(), Sizeable.Unit.PERCENTAGE);
        }
        if (Sizeable.Unit.PERCENTAGE.equals(oldPosition.getTopUnits())) {
            position.setTop(oldPosition.getTopValue(), Sizeable.Unit.PERCENTAGE);
        }

        // Update only the bottom/right values if they are modifiable (pixels)
        Integer right = getRightPixels(details);
        // Right takes the client's relativeRight only when the old right had a value in a
        // non-percentage unit and the client sent one. Any such unit, em for example, becomes
        // pixels; otherwise right is left as it stands.
        if (!Sizeable.Unit.PERCENTAGE.equals(oldPosition.getRightUnits())
                && oldPosition.getRightValue() != null && right != null) {
            position.setRight(right.floatValue(), Sizeable.Unit.PIXELS);
        }
        Integer bottom = getBottomPixels(details);
        if (!Sizeable.Unit.PERCENTAGE.equals(oldPosition.getBottomUnits())
                && oldPosition.getBottomValue() != null && bottom != null) {
            position.setBottom(bottom.floatValue(), Sizeable.Unit.PIXELS);
        }
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        DDAbsoluteLayout layout = (DDAbsoluteLayout) details
                .getTarget();
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();
        AbsoluteLayout.ComponentPosition position = layout.getPosition(component);

        // position is read again after the super call, so its pre-move state is kept in a separate
        // object filled from its CSS string; updatePositions needs those old units and values.
        AbsoluteLayout.ComponentPosition oldPosition = layout.new ComponentPosition();
        oldPosition.setCSSString(position.getCSSString());
        super.handleComponentReordering(event);
        updatePositions(position, oldPosition, details);

        AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();
        updatePositionToModel(ui, component, position);
    }

    @Override
    protected void handleDropFromAbsoluteParentLayout(DragAndDropEvent event) {
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        DDAbsoluteLayout layout = (DDAbsoluteLayout) details
                .getTarget();
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();
        // When the dragged component is the target layout itself, positions are looked up on the
        // source component if it is an absolute layout, otherwise on the target's parent. If
        // neither is one, the drop is ignored and the model is not changed.
        if (component == layout) {
            Component sourceComponent = transferable.getSourceComponent();
            if (sourceComponent instanceof DDAbsoluteLayout) {
                layout = (DDAbsoluteLayout) sourceComponent;
            } else {
                HasComponents parent = layout.getParent();
                if (parent instanceof DDAbsoluteLayout) {
                    layout = (DDAbsoluteLayout) parent;
                } else {
                    return;
                }
            }
        }
        AbsoluteLayout.ComponentPosition position = layout.getPosition(component);

        AbsoluteLayout.ComponentPosition oldPosition = layout.new ComponentPosition();
        oldPosition.setCSSString(position.getCSSString());
        // Pixel left and top are captured before the super call moves the component, so right and
        // bottom can then shift by the same distance.
        Float oldLeft = getLeftPixels(position);
        Float oldTop = getTopPixels(position);

        super.handleDropFromAbsoluteParentLayout(event);

        // updating right/bottom pixels only
        updateBottomRightPixels(position, oldLeft, oldTop);
        AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();
        updatePositionToModel(ui, component, position);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        // The library drop runs first, so the position read below is the one it assigned in this
        // layout.
        super.handleDropFromLayout(event);

        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        DDAbsoluteLayout layout = (DDAbsoluteLayout) details
                .getTarget();

        Component component = transferable.getComponent();
        AbsoluteLayout.ComponentPosition position = layout.getPosition(component);

        AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();
        DesignModel.DesignComponentId id = ui.getComponentId(component);
        DesignModel.DesignComponentId parentId = ui.getComponentId(layout);

        try {
            // Records the reparenting and the new position as one model move, with index -1 and
            // the position as a property name/value pair; a rejected change is rethrown unchecked.
            Move.invoke(id.getModel(), id, parentId, -1, new Object[] {
                    Properties.POSITION.getName(), position.getCSSString() });
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        // Palette drops lacking a class name or a snippet are ignored.
        if (className == null || snippet == null) {
            return;
        }
        AbsoluteLayoutTargetDetails details = (AbsoluteLayoutTargetDetails) event
                .getTargetDetails();
        DDAbsoluteLayout layout = (DDAbsoluteLayout) details
                .getTarget();
        // The pointer's offsets within the layout become the new component's position, e.g. 40 and
        // 12 give "left:40px;top:12px".
        final int leftPixelPosition = details.getRelativeLeft();
        final int topPixelPosition = details.getRelativeTop();

        AbstractDesignerUI ui = (AbstractDesignerUI) layout.getUI();
        DesignModel.DesignComponentId parentId = ui.getComponentId(layout);

        try {
            DropUtil.dropSnippet(event, snippet, parentId, -1, new Object[] {
                    Properties.POSITION.getName(),
                    "left:" + leftPixelPosition + "px;top:" + topPixelPosition
                            + "px" });
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }

        ViewPortService viewPortService = ServiceFactory.getService(
                ui.getContextPath(), ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    /**
     * Writes the whole CSS position string as the POSITION property of the component's model node.
     * DesignInvalidChangeException is rethrown as a RuntimeException, so a rejected change
     * propagates out of the drop handler.
     */
    private void updatePositionToModel(AbstractDesignerUI ui,
            Component component, AbsoluteLayout.ComponentPosition position) {
        DesignModel.DesignComponentId id = ui.getComponentId(component);
        try {
            Property.invoke(id.getModel(), id, Properties.POSITION.getName(),
                    position.getCSSString());
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
    }
}
