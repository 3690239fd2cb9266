/*
 * Design-time vertical split panel that drives the shared info bar during drag and drop. When a
 * drag enters, it hides the bar and selects the panel itself; when the drag leaves, it shows the
 * bar again. After a drop it shows the bar and schedules selection of the dropped component, then
 * hands the drop to the drag-and-drop base class.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.ui.VInfoBar;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.DndUtil;

import fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel.VDDVerticalSplitPanel;

public class VEditableVerticalSplitPanel extends VDDVerticalSplitPanel {

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(true);
        // The transferable's "component" entry may be null, so selection is only scheduled when a
        // connector came with the drag.
        ComponentConnector c = (ComponentConnector) drag.getTransferable()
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

    @Override
    protected void postLeaveHook(VDragEvent drag) {
        super.postLeaveHook(drag);
        VInfoBar.getInstance().setInfoBarVisible(true);
    }
}
