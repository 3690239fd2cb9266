/*
 * Stand-in for the drag-and-drop layouts add-on (fi.jasoft.dragdroplayouts), written from the
 * designer's callers.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.csslayout.DDCssLayoutState;
import fi.jasoft.dragdroplayouts.details.LayoutTargetDetails;

import java.util.Map;

/**
 * A CssLayout whose children can be dragged (see {@link #setDragMode(LayoutDragMode)}) and that
 * takes drops through its drop handler (see {@link DDLayout}).
 */
@SuppressWarnings("serial")
public class DDCssLayout extends CssLayout implements DDLayout {

    private DropHandler dropHandler;

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setDropHandler(DropHandler dropHandler) {
        this.dropHandler = dropHandler;
        markAsDirty();
    }

    @Override
    public DropHandler getDropHandler() {
        return dropHandler;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new CssLayoutTargetDetails(this, clientVariables);
    }

    @Override
    protected DDCssLayoutState getState() {
        return (DDCssLayoutState) super.getState();
    }

    /**
     * Drop details of this layout, read from the keys in {@link Constants}.
     */
    public static class CssLayoutTargetDetails extends LayoutTargetDetails {

        CssLayoutTargetDetails(DDCssLayout target, Map<String, Object> rawDropData) {
            super(target, rawDropData);
        }

        /** @return the child under the pointer, or the layout over no child */
        public Component getOverComponent() {
            return (Component) getData(Constants.DROP_DETAIL_OVER_COMPONENT);
        }

        /** @return the index of the child under the pointer */
        public int getOverIndex() {
            return getInt(Constants.DROP_DETAIL_OVER_INDEX);
        }

        /** @return LEFT, CENTER or RIGHT over the child under the pointer */
        public HorizontalDropLocation getHorizontalDropLocation() {
            return getLocation(HorizontalDropLocation.class);
        }

        /** @return TOP, MIDDLE or BOTTOM over the child under the pointer */
        public VerticalDropLocation getVerticalDropLocation() {
            return getLocation(VerticalDropLocation.class);
        }
    }
}
