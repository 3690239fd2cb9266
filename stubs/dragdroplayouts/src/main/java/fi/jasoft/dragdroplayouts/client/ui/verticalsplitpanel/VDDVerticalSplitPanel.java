/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), client half, written
 * from the designer's callers.
 */
package fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel;

import com.google.gwt.dom.client.NativeEvent;
import com.vaadin.client.ui.VSplitPanelVertical;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDDropTarget;
import fi.jasoft.dragdroplayouts.client.ui.interfaces.VDDHasDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.util.VDragDropUtil;

/**
 * VerticalSplitPanel whose contents can be dragged to other layouts, and which takes drops: the
 * drop details tell the area under the pointer, TOP for the first and BOTTOM for the second.
 */
public class VDDVerticalSplitPanel extends VSplitPanelVertical implements
        VDDHasDropHandler<VDDLayoutDropHandler>, VDDDropTarget {

    private final VDDLayoutSupport dd = new VDDLayoutSupport(this);

    /**
     * @return the layout's drag and drop support: drag mode, drop handler and drop feedback
     */
    public VDDLayoutSupport getDragDropSupport() {
        return dd;
    }

    @Override
    public VDDLayoutDropHandler getDropHandler() {
        return dd.getDropHandler();
    }

    @Override
    public void setDropHandler(VDDLayoutDropHandler dropHandler) {
        dd.setDropHandler(dropHandler);
    }

    /**
     * Puts the area under the pointer in the drop details: TOP before the splitter's middle,
     * else BOTTOM.
     */
    protected void updateDragDetails(VDragEvent drag) {
        NativeEvent event = drag.getCurrentGwtEvent();
        boolean first = event != null
                && VDragDropUtil.getPointerTop(event, splitter) < splitter.getOffsetHeight() / 2;
        VDragDropUtil.putDropLocation(drag, first ? VerticalDropLocation.TOP
                : VerticalDropLocation.BOTTOM);
    }

    /**
     * The panel itself gets a style name after the area the drag is over.
     */
    @Override
    public void showDropFeedback(VDragEvent drag, boolean show) {
        dd.emphasis(show ? getElement() : null, drag,
                Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
    }

    @Override
    public void updateDropDetails(VDragEvent drag) {
        updateDragDetails(drag);
    }

    @Override
    public void dragEntered(VDragEvent drag) {
        postEnterHook(drag);
    }

    @Override
    public void draggedOver(VDragEvent drag) {
        postOverHook(drag);
    }

    @Override
    public void dragLeft(VDragEvent drag) {
        postLeaveHook(drag);
    }

    @Override
    public boolean dropped(VDragEvent drag) {
        return postDropHook(drag);
    }

    /**
     * Called when a drag enters the layout.
     */
    protected void postEnterHook(VDragEvent drag) {
    }

    /**
     * Called after each move of a drag over the layout.
     */
    protected void postOverHook(VDragEvent drag) {
    }

    /**
     * Called when a drag leaves the layout, or ends on it.
     */
    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Called on a drop, before it is sent to the server.
     *
     * @return false to refuse the drop
     */
    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }
}
