/*
 * Editor variant of the absolute layout: dragging copies content instead of moving it, drops go to
 * an absolute-layout drop handler, and the arrow-key extension is attached while fields
 * initialize. After a position edit on the client, the connector calls updatePosition through the
 * registered RPC. That call writes the new position string into the design model as the edited
 * component's POSITION property. Only if the model accepts the change does it tell the viewport
 * service that the editor became active.
 */
package com.vaadin.designer.server.layouts;

import com.vaadin.designer.client.layouts.EditableAbsoluteLayoutConnector;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.server.dd.AbsoluteLayoutDropHandler;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.shared.Connector;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.io.Serializable;

@AliasComponent(AbsoluteLayout.class)
public class EditableAbsoluteLayout extends DDAbsoluteLayout implements
        EditableAbsoluteLayoutConnector.PostEditUpdatePositionRpc {

    /**
     * Field initializers run before the constructor body, so the extension is attached before the
     * drag mode and drop handler are set.
     */
    private EditPositionWithArrowKeysExtension arrowKeysExtension = EditPositionWithArrowKeysExtension
            .wrap(this);

    public EditableAbsoluteLayout() {
        // clone for the editor to always leave content copied, not moved.
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new AbsoluteLayoutDropHandler());

        // Without this registration, PostEditUpdatePositionRpc calls from the client connector
        // would not reach updatePosition.
        registerRpc(this, EditableAbsoluteLayoutConnector.PostEditUpdatePositionRpc.class);
    }

    public static class ComponentPixelData implements Serializable {
        private int height;
        private int offsetLeft;
        private int offsetTop;
        private int width;

        /**
         * Argument order is width, height, left, top, which differs from the field order, so
         * callers must match it.
         */
        public ComponentPixelData(int width, int height, int offsetLeft,
                int offsetTop) {
            this.width = width;
            this.height = height;
            this.offsetLeft = offsetLeft;
            this.offsetTop = offsetTop;
        }

        public int getHeight() {
            return height;
        }

        public int getOffsetLeft() {
            return offsetLeft;
        }

        public int getOffsetTop() {
            return offsetTop;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setOffsetLeft(int offsetLeft) {
            this.offsetLeft = offsetLeft;
        }

        public void setOffsetTop(int offsetTop) {
            this.offsetTop = offsetTop;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * The connector must be a Component whose UI is an AbstractDesignerUI, or the casts throw
     * ClassCastException. A rejected change is rethrown as an unchecked RuntimeException, so the
     * viewport service is not notified.
     */
    @Override
    public void updatePosition(Connector toUpdate, String newPosition) {
        Component component = (Component) toUpdate;
        AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();
        DesignModel.DesignComponentId id = ui
                .getComponentId(component);

        try {
            Property.invoke(id.getModel(), id, Properties.POSITION.getName(),
                    newPosition);
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException("Failed to set position", e);
        }

        ServiceFactory.getService(
                ui.getContextPath(), ViewPortService.class)
                .fireEditorActivated();
    }
}
