/*
 * Carries the id of a component already in the design while it is dragged within the component
 * tree; dropping moves that existing component to the inherited target id and position, through
 * DragAndDropModelOperationUtil.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.vaadin.DragAndDropModelOperationUtil;

import java.awt.Point;

/**
 * {@link ComponentTransferable} for component trees.
 */
public class DesignComponentTransferable extends ComponentTransferable {

    private final DesignComponentId dragSourceComponent;

    public DesignComponentTransferable(ComponentTree tree, Point point, DesignComponentId dragSourceComponent) {
        super(tree, point);
        this.dragSourceComponent = dragSourceComponent;
    }

    @Override
    protected DesignComponentId getDragSourceComponentId() {
        return dragSourceComponent;
    }

    @Override
    public void drop() {
        // The design model is fetched from the tree at drop time, not stored when the drag begins.
        DragAndDropModelOperationUtil.dropExistingComponent(dragSourceComponent, getTargetId(),
                getTargetPosition(), getTree().getDesignModel());
    }
}
