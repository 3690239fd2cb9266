package com.vaadin.designer.client.criterions;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.ui.AbstractSingleComponentContainerConnector;
import com.vaadin.client.ui.dd.VAcceptCriterion;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.ui.LayoutPlaceHolderConnector;
import com.vaadin.designer.server.dd.criterions.SingleComponentContainerCriterion;
import com.vaadin.shared.ui.dd.AcceptCriterion;

@AcceptCriterion(SingleComponentContainerCriterion.class)
public class VSingleComponentContainerCriterion extends VAcceptCriterion {

    @Override
    protected boolean accept(VDragEvent e, UIDL uidl) {
        ComponentConnector c = VDragAndDropManager.get().getCurrentDropHandler()
                .getConnector();
        // Connectors that are not single component containers are always accepted.
        if (c instanceof AbstractSingleComponentContainerConnector) {
            AbstractSingleComponentContainerConnector connector = (AbstractSingleComponentContainerConnector) c;
            // A container counts as free when it has no child or its only shown child is a layout
            // placeholder, so the placeholder can be replaced.
            if (connector.getChildComponents().isEmpty()
                    || connector.getChildComponents().get(0) instanceof LayoutPlaceHolderConnector) {
                return true;
            }
            // A real child is already present, so the drop is rejected.
            return false;
        }
        return true;
    }

}
