/*
 * CSS layout for the designer whose drop-location calculation goes through DndUtil, with the
 * inherited calculations passed in as strategies. The class is itself the vertical strategy, and
 * an inner class is the horizontal one. Each strategy calls the superclass method directly, so
 * DndUtil can use it without re-entering the overrides and recursing. The enter and drop hooks
 * hide and restore the info bar and move selection to this layout or to the dropped component.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.ui.VInfoBar;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.DndUtil;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.csslayout.VDDCssLayout;

public class VEditableCssLayout extends VDDCssLayout implements
        DropLocationCalculationStrategy<VerticalDropLocation> {

    private class HorizontalDropLocationStrategy
            implements
                DropLocationCalculationStrategy<HorizontalDropLocation> {

        @Override
        public HorizontalDropLocation getCalculatedDropLocation(
                Widget container, VDragEvent event) {
            return doGetHorizontalDropLocation(container, event);
        }
    }

    private final HorizontalDropLocationStrategy horizontalDropStrategy = new HorizontalDropLocationStrategy();

    /**
     * Uses super rather than this, because this.getVerticalDropLocation would call DndUtil again
     * with this same strategy.
     */
    @Override
    public VerticalDropLocation getCalculatedDropLocation(Widget container,
            VDragEvent event) {
        return super.getVerticalDropLocation(container, event);
    }

    @Override
    protected HorizontalDropLocation getHorizontalDropLocation(Widget container,
            VDragEvent event) {
        return DndUtil.getDropLocation(container, event, horizontalDropStrategy);
    }

    @Override
    protected VerticalDropLocation getVerticalDropLocation(Widget container,
            VDragEvent event) {
        return DndUtil.getDropLocation(container, event, this);
    }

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
        VPaper.getInstance().selectComponent(Util.findConnectorFor(this),
                false);

        super.postEnterHook(drag);
    }

    /**
     * Lets the inner strategy reach the inherited horizontal calculation instead of the override,
     * which avoids the same recursion.
     */
    private HorizontalDropLocation doGetHorizontalDropLocation(
            Widget container, VDragEvent event) {
        return super.getHorizontalDropLocation(container, event);
    }

}
