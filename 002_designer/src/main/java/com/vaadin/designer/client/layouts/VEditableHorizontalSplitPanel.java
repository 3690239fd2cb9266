/*
 * Horizontal split panel for the designer whose drag hooks hide the info bar and select this panel
 * when a drag enters. On drop, they show the bar again and select the dropped component through
 * DndUtil.selectDeferred, if the transferable carries one. Both hooks do this extra work before
 * delegating to the superclass.
 */
package com.vaadin.designer.client.layouts;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.ui.VInfoBar;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.DndUtil;

import fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel.VDDHorizontalSplitPanel;

public class VEditableHorizontalSplitPanel extends VDDHorizontalSplitPanel {

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(true);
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
        VPaper.getInstance().selectComponent(
                Util.findConnectorFor(this), false);
        super.postEnterHook(drag);
    }
}
