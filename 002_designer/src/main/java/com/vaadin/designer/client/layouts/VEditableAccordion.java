/*
 * Accordion for the designer that ties drag-and-drop to selection. Entering it during a drag hides
 * the info bar and selects the accordion itself. A drop shows the bar again and selects the
 * dropped component in a deferred call. Both hooks finish by running the inherited behaviour.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.ui.VInfoBar;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.DndUtil;

import fi.jasoft.dragdroplayouts.client.ui.accordion.VDDAccordion;

public class VEditableAccordion
        extends
            VDDAccordion {

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(true);
        final ComponentConnector c = (ComponentConnector) drag.getTransferable()
                .getData("component");
        if (c != null) {
            DndUtil.selectDeferred(c);
        }
        return super.postDropHook(drag);
    }

    @Override
    protected void postEnterHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(false);
        VPaper.getInstance().selectComponent(Util.findConnectorFor(this), false);

        super.postEnterHook(drag);
    }

}
