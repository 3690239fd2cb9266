/*
 * Applies drops onto an editable CSS layout through DropUtil at an insertion index derived from
 * the hovered child and the side of the drop. None of the overridden handlers call the library
 * implementation. All three share getOverIndex and differ only in passing either the dragged
 * component or a palette snippet.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.layouts.EditableCssLayout;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDCssLayout;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultCssLayoutDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class CssLayoutDropHandler extends DefaultCssLayoutDropHandler {

    private EditableCssLayout cssLayout;

    public CssLayoutDropHandler(EditableCssLayout cssLayout) {
        this.cssLayout = cssLayout;
    }

    /**
     * Starts from the library's over index and adjusts it by drop side; the result may be -1,
     * which is passed to DropUtil unchanged.
     */
    private static int getOverIndex(DragAndDropEvent event) {
        DDCssLayout.CssLayoutTargetDetails details = (DDCssLayout.CssLayoutTargetDetails) event
                .getTargetDetails();
        Component over = details.getOverComponent();
        DDCssLayout layout = (DDCssLayout) details.getTarget();
        int idx = details.getOverIndex();

        HorizontalDropLocation hl = details.getHorizontalDropLocation();
        VerticalDropLocation vl = details.getVerticalDropLocation();

        if (over == layout) {
            // Dropped over empty layout
            if (vl == VerticalDropLocation.TOP
                    || hl == HorizontalDropLocation.LEFT) {
                // Vertical TOP or horizontal LEFT is tested first, so a top-right drop on the
                // layout itself gives 0. A BOTTOM or RIGHT drop gives -1, and a centered drop
                // keeps the library's index.
                idx = 0;
            } else if (vl == VerticalDropLocation.BOTTOM
                    || hl == HorizontalDropLocation.RIGHT) {
                idx = -1;
            }
        } else {
            // A drop on a child's bottom or right side inserts after it, e.g. over index 3 on the
            // right gives 4; top or left keeps 3.
            if (vl == VerticalDropLocation.BOTTOM
                    || hl == HorizontalDropLocation.RIGHT) {
                idx++;
            }
        }
        return idx;
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        DDCssLayout.CssLayoutTargetDetails details = (DDCssLayout.CssLayoutTargetDetails) event
                .getTargetDetails();

        // Component that is being dragged within the layout
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component comp = transferable.getComponent();
        // Reordering uses the hovered index with the before/after adjustment.
        int idx = getOverIndex(event);

        DropUtil.handleComponentReordering((AbstractDesignerUI) comp.getUI(),
                comp, cssLayout, idx);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        int idx = getOverIndex(event);
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();

        // Uses the dragged component's UI, as reordering does, while palette drops use the
        // layout's UI.
        DropUtil.handleDropFromLayout((AbstractDesignerUI) component.getUI(),
                component, cssLayout, idx);
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        if (className == null || snippet == null) {
            return;
        }

        int idx = getOverIndex(event);

        DropUtil.handleHTML5Drop((AbstractDesignerUI) cssLayout.getUI(),
                cssLayout, snippet, idx);

        ViewPortService viewPortService = ServiceFactory.getService(
                DropUtil.getContextPath(event), ViewPortService.class);
        viewPortService.fireEditorActivated();
    }
}
