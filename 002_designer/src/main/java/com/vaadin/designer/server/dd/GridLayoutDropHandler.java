/*
 * Handles drops on an EditableGridLayout by cell rather than by index: each change is issued with
 * index -1 and a grid position property naming the row and column under the pointer. Moves of
 * existing components go through Move with a properties operation. New HTML5 snippets go through
 * DropUtil.dropSnippet with the position passed as initial properties. Each path first runs
 * isDropValid, which refuses drops onto the dragged component or its descendants and onto occupied
 * cells. Model rejections are rethrown as RuntimeExceptions.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.Move;
import com.vaadin.designer.model.extension.PropertiesOperation;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.server.layouts.EditableGridLayout;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.And;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDGridLayout;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultGridLayoutDropHandler;
import fi.jasoft.dragdroplayouts.events.HorizontalLocationIs;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;
import fi.jasoft.dragdroplayouts.events.VerticalLocationIs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Drop handler for {@link EditableGridLayout}, adapted from
 * {@link DefaultGridLayoutDropHandler}.
 */

public class GridLayoutDropHandler extends DefaultGridLayoutDropHandler {

    @Override
    public AcceptCriterion getAcceptCriterion() {
        // Both criteria are client-side, so only the middle and center of a cell accept a drop,
        // and drops near cell edges never reach the server.
        return new And(new ClientSideCriterion[] { VerticalLocationIs.MIDDLE,
                HorizontalLocationIs.CENTER });
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // Validation comes first because it also removes a placeholder from the target cell, which
        // frees the cell for the move.
        if (!isDropValid(event)) {
            return;
        }
        DDGridLayout.GridLayoutTargetDetails details = (DDGridLayout.GridLayoutTargetDetails) event
                .getTargetDetails();
        LayoutBoundTransferable lbt = (LayoutBoundTransferable) event
                .getTransferable();
        EditableGridLayout layout = (EditableGridLayout) details.getTarget();
        Component component = lbt.getComponent();

        AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();

        DesignModel.DesignComponentId id = ui.getComponentId(component);
        DesignModel.DesignComponentId parentId = ui.getComponentId(layout);
        try {
            int column = details.getOverColumn();
            int row = details.getOverRow();
            // Index -1 is passed because the cell position, not the order among children, decides
            // placement.
            Move.invoke(id.getModel(), id, parentId, -1,
                    createPositionOperation(id, column, row));
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Creates a new {@link PropertiesOperation} with gridlayout position
     * property set
     * 
     * @param id
     *            the id of the positioned component
     * @param column
     *            the target column
     * @param row
     *            the target row
     * @return the operation setting the position as "row,column"
     */
    private PropertiesOperation createPositionOperation(
            DesignModel.DesignComponentId id, int column, int row) {
        Map<String, Serializable> properties = new HashMap<>();
        // Takes column before row but writes row first: getOverRow 2 and getOverColumn 3 give
        // "2,3".
        properties.put(Properties.GRIDLAYOUT_POSITION.getName(), String.valueOf(
                row)
                + "," + String.valueOf(column));
        return new PropertiesOperation(properties);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        // Follows the same steps as handleComponentReordering: validate, then move with the cell
        // position.
        if (!isDropValid(event)) {
            return;
        }
        LayoutBoundTransferable lbt = (LayoutBoundTransferable) event
                .getTransferable();
        DDGridLayout.GridLayoutTargetDetails details = (DDGridLayout.GridLayoutTargetDetails) event
                .getTargetDetails();
        EditableGridLayout layout = (EditableGridLayout) details.getTarget();
        Component component = lbt.getComponent();

        AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();

        DesignModel.DesignComponentId id = ui.getComponentId(component);
        DesignModel.DesignComponentId parentId = ui.getComponentId(layout);
        try {
            Move.invoke(id.getModel(), id, parentId, -1, createPositionOperation(id,
                    details.getOverColumn(), details.getOverRow()));
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        // Nothing is added when either value is missing; the class name is only checked here,
        // since dropSnippet parses the snippet for it.
        if (className == null || snippet == null) {
            return;
        }
        if (!isDropValid(event)) {
            return;
        }
        DDGridLayout.GridLayoutTargetDetails details = (DDGridLayout.GridLayoutTargetDetails) event
                .getTargetDetails();
        EditableGridLayout layout = (EditableGridLayout) details.getTarget();
        AbstractDesignerUI ui = (AbstractDesignerUI) layout.getUI();

        DesignModel.DesignComponentId parentId = ui.getComponentId(layout);
        try {
            // The initial properties are a flat name and value array using the same "row,column"
            // format as createPositionOperation.
            DropUtil.dropSnippet(
                    event,
                    snippet,
                    parentId,
                    -1,
                    new Object[] {
                            Properties.GRIDLAYOUT_POSITION.getName(),
                            String.valueOf(details.getOverRow()) + ","
                                    + String.valueOf(details.getOverColumn()) });
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
        // Reached only after the snippet was added, because every earlier outcome returns or
        // throws.
        ViewPortService vps = ServiceFactory.getService(
                DropUtil.getContextPath(event), ViewPortService.class);
        vps.fireEditorActivated();
    }

    /**
     * Walks up from the layout through its ancestors; meeting the dragged component means the drop
     * targets that component or one of its descendants. A LayoutPlaceHolder in the cell is removed
     * from the layout during this check, and the cell then counts as empty.
     */
    private boolean isDropValid(DragAndDropEvent event) {
        DDGridLayout.GridLayoutTargetDetails details = (DDGridLayout.GridLayoutTargetDetails) event
                .getTargetDetails();
        EditableGridLayout layout = (EditableGridLayout) details.getTarget();
        LayoutBoundTransferable lbt = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = lbt.getComponent();

        Component parent = layout;

        // Disable dropping component on descendant
        while (parent != null) {
            if (parent == component) {
                return false; // Cannot drop on itself or descendant of itself
            }
            parent = parent.getParent();
        }
        // getComponent takes the column first, then the row.
        Component overComponent = layout.getComponent(details.getOverColumn(),
                details.getOverRow());
        if (overComponent instanceof LayoutPlaceHolder) {
            // A placeholder cell counts as free
            layout.removeComponent(overComponent);
            overComponent = null;
        }
        // Prevent dropping on occupied cells
        if (overComponent == null) {
            return true;
        }
        return false;
    }
}
