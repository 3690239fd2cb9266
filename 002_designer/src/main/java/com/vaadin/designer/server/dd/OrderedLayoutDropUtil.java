package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.lang.reflect.InvocationTargetException;

/**
 * Shared placement logic for horizontal, vertical and form layouts.
 */
public final class OrderedLayoutDropUtil {

    /**
     * For horizontal and vertical layouts, we can assume that a reordering will
     * be between components (WRT their positions in UI). Components are
     * contiguous items and if we want to place a component between them, we
     * should consider drop location. Thus index should be selected according to
     * the drop location.
     * 
     * @return placement index
     */
    public static int extractPlacementIdx(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        // Details are read reflectively because the concrete target details type differs per
        // layout, but each exposes getOverIndex and getDropLocation.
        int idx = ((Integer) invoke("getOverIndex", details)).intValue();
        Object dropLocation = invoke("getDropLocation", details);
        // Converts the hovered index to an insertion index: a drop in the middle or after a
        // component inserts after it, e.g. over index 2 at BOTTOM gives 3, at TOP stays 2.
        if (dropLocation instanceof VerticalDropLocation) {
            VerticalDropLocation vdl = (VerticalDropLocation) dropLocation;
            if (vdl == VerticalDropLocation.MIDDLE
                    || vdl == VerticalDropLocation.BOTTOM) {
                idx++;
            }
        } else if (dropLocation instanceof HorizontalDropLocation) {
            HorizontalDropLocation hdl = (HorizontalDropLocation) dropLocation;
            if (hdl == HorizontalDropLocation.CENTER
                    || hdl == HorizontalDropLocation.RIGHT) {
                idx++;
            }
        } else {
            // Neither a vertical nor a horizontal drop location
            throw new RuntimeException("Drop location missing.");
        }
        return idx;
    }

    public static void handleComponentReordering(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        AbstractOrderedLayout parent = (AbstractOrderedLayout) details
                .getTarget();

        int idx = extractPlacementIdx(event);

        LayoutBoundTransferable lbt = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = lbt.getComponent();

        DropUtil.handleComponentReordering(
                (AbstractDesignerUI) component.getUI(), component, parent, idx);

    }

    /**
     * Adds a dragged component to the layout
     * 
     * @param event
     *            The drag event
     */
    public static void handleDropFromLayout(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        AbstractOrderedLayout parent = (AbstractOrderedLayout) details
                .getTarget();
        LayoutBoundTransferable lbt = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = lbt.getComponent();

        int index = extractPlacementIdx(event);

        DropUtil.handleDropFromLayout(
                (AbstractDesignerUI) component.getUI(), component, parent, index);

    }

    /**
     * Adds the dragged HTML5 component to the layout
     * 
     * @param event
     *            The drag event
     */
    public static void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        // Nothing is added when either the class or the snippet is missing; no error is reported.
        if (className == null || snippet == null) {
            return;
        }

        TargetDetails details = event.getTargetDetails();
        AbstractOrderedLayout parent = (AbstractOrderedLayout) details
                .getTarget();

        int index = extractPlacementIdx(event);

        DropUtil.handleHTML5Drop((AbstractDesignerUI) parent.getUI(), parent,
                snippet, index);
    }

    private static Object invoke(String methodName, Object target) {
        Object retVal = null;
        try {
            // Only public no-argument methods are found; any failure, including one thrown by the
            // method itself, becomes an unchecked exception.
            retVal = target.getClass().getMethod(methodName)
                    .invoke(target);
        } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException
                | SecurityException e) {
            throw new RuntimeException(e);
        }
        return retVal;
    }
}
