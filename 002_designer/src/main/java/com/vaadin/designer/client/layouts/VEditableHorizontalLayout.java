/*
 * Horizontal drag-and-drop layout for the designer that draws edit outlines while a drag hovers
 * it. setMargin records the margins and setWidth records whether a width is set. showChildOutlines
 * reads the margins to outline the root and marks separators between children. The recursive
 * variants walk the root's cell elements and descend into nested layouts that support outlines.
 * Drop locations come through DndUtil with this layout as the strategy, and the enter and drop
 * hooks switch the info bar and selection.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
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

import fi.jasoft.dragdroplayouts.client.ui.horizontallayout.VDDHorizontalLayout;

public class VEditableHorizontalLayout extends VDDHorizontalLayout implements
        HasChildrenOutlineSupport,
        DropLocationCalculationStrategy<HorizontalDropLocation> {
    /**
     * Holds the last value passed to setMargin. It stays null until then, which makes
     * showChildOutlines return early.
     */
    private MarginInfo activeMarginsInfo;

    private boolean definedWidth;

    /**
     * Reaches the superclass calculation directly, not this class's getHorizontalDropLocation
     * override that goes through DndUtil.
     */
    @Override
    public HorizontalDropLocation getCalculatedDropLocation(Widget container,
            VDragEvent event) {
        return super.getHorizontalDropLocation(container, event);
    }

    public Widget getFirstChild() {
        if (getChildren().size() > 0) {
            return getChildren().get(0);
        }
        return null;
    }

    public Widget getLastChild() {
        if (getChildren().size() > 0) {
            return getChildren().get(getChildren().size() - 1);
        }
        return null;
    }

    /**
     * Hides outlines from this layout's children.
     */
    @Override
    public void hideChildOutlines() {
        // The layout's first child node is taken as the root that holds the cells, so an element
        // with no children leaves nothing to clear.
        if (getElement().getChildCount() == 0) {
            return;
        }
        Element root = (Element) getElement().getChild(0).cast();
        root.removeClassName("outlined");

        WidgetCollection widgets = getChildren();
        // Stops before the last child, matching showChildOutlines, which never marks it.
        for (int i = 0; i < widgets.size() - 1; i++) {
            Widget w = widgets.get(i);
            w.getElement().getParentElement()
                    .removeClassName("outlined-horizontal");
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.removeStyleName("outlined");
            }
        }

    }

    /**
     * Hides outlines from this layout's children and from their children.
     */
    @Override
    public void hideChildOutlinesRecursive() {
        // There is no empty check here, so the element must already have a child node.
        Element root = (Element) getElement().getChild(0).cast();
        root.removeClassName("outlined");

        // only components except last
        NodeList<Node> cells = root.getChildNodes();
        for (int i = 0; i < cells.getLength() - 1; i++) {
            Element cell = (Element) cells.getItem(i).cast();
            cell.removeClassName("outlined-horizontal");
            // The child's element sits two levels below each cell, and Util.findWidget maps it
            // back to its widget; the instanceof checks below are false for a null result.
            Widget w = (Widget) Util.findWidget(
                    (Element) cell.getChild(0).getChild(0), null);
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.removeStyleName("outlined");
            }
            if (w instanceof HasChildrenOutlineSupport) {
                ((HasChildrenOutlineSupport) w).hideChildOutlinesRecursive();
            }
        }
    }

    public boolean isUndefinedHeight() {
        return !definedHeight;
    }

    public boolean isUndefinedWidth() {
        return !definedWidth;
    }

    @Override
    public void setMargin(MarginInfo marginInfo) {
        super.setMargin(marginInfo);
        this.activeMarginsInfo = marginInfo;
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);

        // Null and the empty string both count as an undefined width, so isUndefinedWidth returns
        // true for them.
        definedWidth = width != null && !"".equals(width);
    }

    /**
     * Shows outlines from this layout's children.
     */
    @Override
    public void showChildOutlines() {
        // Without recorded margins nothing is shown, so setMargin must have run at least once.
        if (getElement().getChildCount() == 0 || activeMarginsInfo == null) {
            return;
        }

        Element root = (Element) getElement().getChild(0).cast();
        if (activeMarginsInfo.hasLeft() || activeMarginsInfo.hasRight()
                || activeMarginsInfo.hasTop() || activeMarginsInfo.hasBottom()) {
            root.addClassName("outlined");
        }

        WidgetCollection widgets = getChildren();
        // With two children only the first is styled and no separator is added. With more,
        // children 0 to size-2 are styled and separators go on 0 to size-3; for example, four
        // children give separators on cells 0 and 1 and styles on 0 to 2. The last child is never
        // touched.
        if (widgets.size() == 2) {
            Widget w = widgets.get(0);
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.addStyleName("outlined");
            }
        } else if (widgets.size() > 2) {
            for (int i = 0; i < widgets.size() - 1; i++) {
                Widget w = widgets.get(i);
                if (i < widgets.size() - 2) {
                    w.getElement().getParentElement()
                            .addClassName("outlined-horizontal");
                }
                if (w instanceof HasWidgets
                        && !(w instanceof VCustomComponent)) {
                    w.addStyleName("outlined");
                }
            }
        }
    }

    /**
     * Shows outlines from this layout's children and from their children.
     */
    @Override
    public void showChildOutlinesRecursive() {
        // Reads activeMarginsInfo without a null check, so setMargin must have run first.
        Element root = (Element) getElement().getChild(0).cast();
        if (activeMarginsInfo.hasLeft() || activeMarginsInfo.hasRight()
                || activeMarginsInfo.hasTop() || activeMarginsInfo.hasBottom()) {
            root.addClassName("outlined");
        }

        // only components except last
        NodeList<Node> cells = root.getChildNodes();
        // Uses the same two-or-more rule as showChildOutlines but counts DOM cells, and it
        // recurses into each outlined child that supports nested outlines.
        if (cells.getLength() == 2) {
            // outline first child
            Element cell = (Element) cells.getItem(0).cast();
            Widget w = (Widget) Util.findWidget(Element.as(cell.getChild(0)
                    .getChild(0)), null);
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.addStyleName("outlined");
            }
            if (w instanceof HasChildrenOutlineSupport) {
                ((HasChildrenOutlineSupport) w).showChildOutlinesRecursive();
            }
        } else if (cells.getLength() > 2) {
            for (int i = 0; i < cells.getLength() - 1; i++) {
                Element cell = (Element) cells.getItem(i).cast();
                if (i < cells.getLength() - 2) {
                    cell.addClassName("outlined-horizontal");
                }

                Widget w = (Widget) Util.findWidget(
                        (Element) cell.getChild(0).getChild(0), null);
                if (w instanceof HasWidgets
                        && !(w instanceof VCustomComponent)) {
                    w.addStyleName("outlined");
                }
                if (w instanceof HasChildrenOutlineSupport) {
                    ((HasChildrenOutlineSupport) w)
                            .showChildOutlinesRecursive();
                }
            }
        }
    }

    /**
     * Each hover selects this layout. A non-null hovered widget then shows outlines, and a null
     * one hides them.
     */
    @Override
    protected void emphasis(Widget widget, VDragEvent event) {
        super.emphasis(widget, event);

        VPaper.getInstance().selectComponent(
                Util.findConnectorFor(this), false);

        if (widget != null) {
            showChildOutlines();
        } else {
            hideChildOutlines();
        }
    }

    @Override
    protected HorizontalDropLocation getHorizontalDropLocation(Widget widget,
            VDragEvent drag) {
        // Delegates to DndUtil with this layout as the DropLocationCalculationStrategy.
        return DndUtil.getDropLocation(widget, drag, this);
    }

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        // The enter hook hides the info bar and this restores it. A dropped component carried in
        // the transferable is then selected through DndUtil.selectDeferred.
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
        // Hides the info bar and selects this layout as soon as a drag enters, before the
        // superclass handles the enter.
        VInfoBar.getInstance().setInfoBarVisible(false);
        VPaper.getInstance().selectComponent(
                Util.findConnectorFor(this), false);
        super.postEnterHook(drag);
    }
}
