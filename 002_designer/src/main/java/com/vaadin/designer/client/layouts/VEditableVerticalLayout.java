/*
 * Vertical drag-and-drop layout for the designer that outlines its margins and the gaps between
 * children while a drag hovers it. setMargin and setWidth record state that isMarginOutlined and
 * isUndefinedWidth read back. The recursive variants walk the root's cell elements and descend
 * into nested layouts that support outlines. Drop locations come through DndUtil with this layout
 * as the strategy, and the enter and drop hooks switch the info bar and selection.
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
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.verticallayout.VDDVerticalLayout;

import java.util.logging.Logger;

public class VEditableVerticalLayout extends VDDVerticalLayout implements
        HasChildrenOutlineSupport,
        DropLocationCalculationStrategy<VerticalDropLocation> {

    /**
     * Stays null until setMargin runs, and isMarginOutlined then reports false.
     */
    private MarginInfo activeMarginsInfo;

    private boolean definedWidth;

    /**
     * Reaches the superclass calculation directly, not this class's getVerticalDropLocation
     * override that goes through DndUtil.
     */
    @Override
    public VerticalDropLocation getCalculatedDropLocation(Widget container,
            VDragEvent event) {
        return super.getVerticalDropLocation(container, event);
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
        if (getElement().getChildCount() == 0) {
            return;
        }

        Element root = (Element) getElement().getChild(0).cast();
        root.removeClassName("outlined");

        WidgetCollection widgets = getChildren();
        // Separators are cleared from children 0 to size-3 and styles from 0 to size-2, the same
        // ranges showChildOutlines sets. The last child is never touched.
        for (int i = 0; i < widgets.size() - 1; i++) {
            Widget w = widgets.get(i);
            if (i < widgets.size() - 2) {
                w.getElement().getParentElement()
                        .removeClassName("outlined-vertical");
            }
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
        // The element must have a child node, because there is no empty check.
        Element root = (Element) getElement().getChild(0).cast();
        root.removeClassName("outlined");

        // Cells are read from the root itself, as in showChildOutlinesRecursive.
        NodeList<Node> cells = root.getChildNodes();
        for (int i = 0; i < cells.getLength() - 1; i++) {
            Element cell = (Element) cells.getItem(i).cast();
            cell.removeClassName("outlined-vertical");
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
        activeMarginsInfo = marginInfo;
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);
        // Null and the empty string both count as an undefined width.
        definedWidth = width != null && !"".equals(width);
    }

    /**
     * Shows outlines from this layout's children.
     */
    @Override
    public void showChildOutlines() {
        if (getElement().getChildCount() == 0) {
            return;
        }

        // Takes the first child element rather than the first node, and it logs and returns when
        // none exists, so nothing is outlined.
        Element root = getElement().getFirstChildElement();
        if (root == null) {
            Logger.getLogger(VEditableVerticalLayout.class.getName()).severe(
                    "fail at showChildOutlines");
            return;
        }
        if (isMarginOutlined()) {
            root.addClassName("outlined");
        }

        WidgetCollection widgets = getChildren();
        // With exactly two children the first gets the outlined style whatever its type, with no
        // container check and no separator. With more, for example five children, separators go on
        // cells 0 to 2 and container children 0 to 3 are styled.
        if (widgets.size() == 2) {
            widgets.get(0).addStyleName("outlined");
        } else if (widgets.size() > 2) {
            for (int i = 0; i < widgets.size() - 1; i++) {
                Widget w = widgets.get(i);
                if (i < widgets.size() - 2) {
                    w.getElement().getParentElement()
                            .addClassName("outlined-vertical");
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
        // getChild(0) must exist, because there is no empty check. Margins are handled safely when
        // null through isMarginOutlined.
        Element root = (Element) getElement().getChild(0).cast();
        if (isMarginOutlined()) {
            root.addClassName("outlined");
        }

        NodeList<Node> cells = root.getChildNodes();
        if (cells.getLength() == 2) {
            Element cell = (Element) cells.getItem(0).cast();
            Widget w = (Widget) Util.findWidget(
                    (Element) cell.getChild(0).getChild(0), null);
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.addStyleName("outlined");
            }
            if (w instanceof HasChildrenOutlineSupport) {
                ((HasChildrenOutlineSupport) w).showChildOutlinesRecursive();
            }
        } else if (cells.getLength() > 2) {
            // Every cell except the last gets the separator; for four cells that is cells 0, 1 and
            // 2. Each one is recursed into when it supports nested outlines.
            for (int i = 0; i < cells.getLength() - 1; i++) {
                Element cell = (Element) cells.getItem(i).cast();
                cell.addClassName("outlined-vertical");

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
    protected VerticalDropLocation getVerticalDropLocation(Widget widget,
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

    /**
     * Returns true when margins are recorded and at least one side is set. Null margins, or all
     * four sides off, give false and leave the root unoutlined.
     */
    private boolean isMarginOutlined() {
        if (activeMarginsInfo != null
                && (activeMarginsInfo.hasLeft()
                        || activeMarginsInfo.hasRight()
                        || activeMarginsInfo.hasTop() || activeMarginsInfo
                            .hasBottom())) {
            return true;
        }

        return false;
    }
}
