package com.vaadin.designer.client.criterions;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.ui.VTree;
import com.vaadin.client.ui.dd.VAcceptCriterion;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;

public class VItemSourceIsTarget extends VAcceptCriterion {

    @Override
    protected boolean accept(VDragEvent drag, UIDL configuration) {
        ComponentConnector dragSource = drag.getTransferable().getDragSource();
        ComponentConnector paintable = VDragAndDropManager.get()
                .getCurrentDropHandler().getConnector();
        // Accepts only a drop onto the tree the drag came from, and only when the node under the
        // cursor is the dragged node itself.
        if (dragSource == paintable && paintable.getWidget() instanceof VTree) {
            VTree tree = (VTree) paintable.getWidget();
            // Both keys are read with toString, so a missing "itemIdOver" or "itemId" entry throws
            // instead of rejecting the drop.
            VTree.TreeNode overNode = tree.getNodeByKey(drag.getDropDetails()
                    .get("itemIdOver").toString());
            VTree.TreeNode draggedNode = tree.getNodeByKey(drag.getTransferable()
                    .getData("itemId").toString());
            if (overNode == draggedNode) {
                return true;
            }

        }
        return false;
    }
}
