/*
 * Grid layout for the designer that adds editing feedback to the drag-and-drop grid. While a drag
 * hovers a cell, it selects itself in VPaper and switches CSS outline classes on the grid root, on
 * each child's parent element and on container children. The isShowingChildOutlines flag makes
 * show and hide no-ops when already in that state, and updateMargins uses that to re-apply the
 * root classes. The enter and drop hooks hide and restore the info bar and select the dropped
 * component.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.WidgetCollection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer.client.ui.HasChildrenOutlineSupport;
import com.vaadin.designer.client.ui.VInfoBar;
import com.vaadin.designer.client.ui.components.root.VPaper;
import com.vaadin.designer.client.util.DndUtil;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.gridlayout.VDDGridLayout;

public class VEditableGridLayout extends VDDGridLayout implements
        HasChildrenOutlineSupport {

    /**
     * Keeps show and hide from adding or removing classes twice, so it must match what the DOM
     * currently carries.
     */
    private boolean isShowingChildOutlines = false;

    /**
     * Set only by updateMargins and read by showChildOutlines to choose the root classes, so a
     * non-null value must be in place before outlines are first shown.
     */
    private MarginInfo margins;

    @Override
    public void hideChildOutlines() {
        if (!isShowingChildOutlines) {
            return;
        }
        Element root = getGridRoot();
        if (root != null) {
            root.removeClassName("outlined-horizontal");
            root.removeClassName("outlined-vertical");
        }

        WidgetCollection widgets = getChildren();
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            // The cell class goes on the parent element that wraps each child, while only
            // container widgets other than VCustomComponent also get the outlined style.
            w.getElement().getParentElement()
                    .removeClassName("outlined-grid-cell");
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.removeStyleName("outlined");
            }
        }
        isShowingChildOutlines = false;
    }

    @Override
    public void hideChildOutlinesRecursive() {
    }

    @Override
    public void showChildOutlines() {
        if (isShowingChildOutlines) {
            return;
        }

        Element root = getGridRoot();
        if (root != null) {
            // A bottom margin maps to outlined-vertical and a right margin to outlined-horizontal,
            // and top and left are not consulted. For example, margins with only the bottom set
            // add just outlined-vertical.
            if (margins.hasBottom()) {
                root.addClassName("outlined-vertical");
            }
            if (margins.hasRight()) {
                root.addClassName("outlined-horizontal");
            }
        }

        WidgetCollection widgets = getChildren();
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            w.getElement().getParentElement()
                    .addClassName("outlined-grid-cell");
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.addStyleName("outlined");
            }
        }
        isShowingChildOutlines = true;
    }

    @Override
    public void showChildOutlinesRecursive() {
    }

    /**
     * Hide must run first because showChildOutlines returns at once while the flag is true, so the
     * old root classes would otherwise stay. Outlines are shown again only if they were visible
     * before, and a null value leaves margins and outlines unchanged.
     */
    public void updateMargins(Integer marginsValue) {
        if (marginsValue != null) {
            margins = new MarginInfo(marginsValue);
            boolean wasShowingOutlines = isShowingChildOutlines;
            hideChildOutlines();
            if (wasShowingOutlines) {
                showChildOutlines();
            }
        }
    };

    @Override
    protected void emphasis(CellDetails cell, VDragEvent event) {
        super.emphasis(cell, event);

        // Ignore hovering over this layout while it is itself being dragged.
        Object component = event.getTransferable().getData("component");
        if (component == null
                || ((ComponentConnector) component).getWidget() != this) {
            VPaper.getInstance().selectComponent(
                    Util.findConnectorFor(this), false);
        } else {
            return;
        }

        // A non-null cell shows outlines and a null one hides them, and each call does nothing if
        // outlines are already in that state.
        if (cell != null) {
            showChildOutlines();
        } else {
            hideChildOutlines();
        }
    }

    /**
     * Always returns CENTER. The pointer offset is computed only for the assertion that it lies
     * within the cell's width.
     */
    protected HorizontalDropLocation getHorizontalDropLocation(CellDetails d,
            VDragEvent drag) {
        int x = Util.getTouchOrMouseClientX(drag.getCurrentGwtEvent())
                - getAbsoluteLeft() - d.x;
        assert (x >= 0 && x <= d.width);
        return HorizontalDropLocation.CENTER; // Yes static.
    }

    protected VerticalDropLocation getVerticalDropLocation(CellDetails d,
            VDragEvent drag) {
        int y = Util.getTouchOrMouseClientY(drag.getCurrentGwtEvent())
                - getAbsoluteTop() - d.y;
        assert (y >= 0 && y <= d.height);
        return VerticalDropLocation.MIDDLE; // Yes static.
    }

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        // Brings back the Info Bar.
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

    /**
     * Returns the second child node cast to Element, or null when there are fewer than two. With
     * one child, show and hide skip the root classes but still update every child.
     */
    private Element getGridRoot() {
        if (getElement().getChildCount() < 2) {
            return null;
        }
        Node child = getElement().getChild(1);
        Element root = (Element) child.cast();
        return root;
    }
}
