/*
 * Applies resize and move requests to the selected component and records them in the design model.
 * setPosition rewrites the component's offsets inside an AbsoluteLayout and stores the resulting
 * CSS string as the position property. When both opposite edges are set, it also sets width or
 * height to 100%. The width and height methods set the size on the live component first, then
 * record it in the model. Subclasses supply the component through getSelectedVaadinComponent,
 * which is called many times per request, so it must return the same component throughout one
 * call. Model rejections are logged as warnings and never rethrown.
 */
package com.vaadin.designer.server.extensions;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.server.Sizeable.Unit;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbsoluteLayout.ComponentPosition;
import com.vaadin.ui.Component;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractResizingRpc {

    private static final Logger LOGGER = Logger
            .getLogger(AbstractResizingRpc.class.getCanonicalName());

    public void setPosition(float left, String leftUnit, float top,
            String topUnit, float right, String rightUnit, float bottom,
            String bottomUnit) {

        // Without a selection there is nothing to move, so the request is dropped before anything
        // is logged.
        if (getSelectedVaadinComponent() == null) {
            return;
        }

        StringBuilder builder = new StringBuilder("setPosition: ");
        builder.append(left).append(' ').append(leftUnit).append(", ")
                .append(top).append(' ').append(topUnit).append(", ")
                .append(right).append(' ').append(rightUnit).append(", ")
                .append(bottom).append(' ').append(bottomUnit).append(" for ")
                .append(getSelectedVaadinComponent());
        getLogger().info(builder.toString());

        AbsoluteLayout absoluteParent;
        // Only children of an AbsoluteLayout have edge offsets; in any other parent the call ends
        // after logging, with no model change.
        Component parent = getSelectedVaadinComponent().getParent();
        if (parent instanceof AbsoluteLayout) {
            absoluteParent = (AbsoluteLayout) getSelectedVaadinComponent()
                    .getParent();
        } else {
            return;
        }

        ComponentPosition pos = absoluteParent
                .getPosition(getSelectedVaadinComponent());
        // The CSS string is captured before any edit so the comparison below can tell whether an
        // offset really changed.
        String oldPos = pos.getCSSString();

        // -1 marks an unset edge: setting the value to null removes that offset rather than
        // writing -1 as a length, e.g. left 10 px with right -1 keeps only the left offset.
        if (top == -1) {
            pos.setTopValue(null);
        } else {
            pos.setTop(top, Unit.getUnitFromSymbol(topUnit));
        }
        if (right == -1) {
            pos.setRightValue(null);
        } else {
            pos.setRight(right, Unit.getUnitFromSymbol(rightUnit));
        }
        if (bottom == -1) {
            pos.setBottomValue(null);
        } else {
            pos.setBottom(bottom, Unit.getUnitFromSymbol(bottomUnit));
        }
        if (left == -1) {
            pos.setLeftValue(null);
        } else {
            pos.setLeft(left, Unit.getUnitFromSymbol(leftUnit));
        }

        // Only a changed position reaches the model, so repeating an identical drop adds no model
        // operation.
        if (!oldPos.equals(pos.getCSSString())) {
            try {
                Property.invoke(getSelectedComponentId().getModel(),
                        getSelectedComponentId(),
                        Properties.POSITION.getName(), pos.getCSSString());
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.WARNING,
                        "position property could not be set", e);
            }
        }

        // With both left and right anchored the component spans between them, so width becomes
        // 100%; this runs even if the position string was unchanged, and each invocation fails
        // independently of the others.
        if (right != -1 && left != -1) {
            String newValue = "100%";
            try {
                Property.invoke(getSelectedComponentId().getModel(),
                        getSelectedComponentId(),
                        Properties.WIDTH.getName(), newValue);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.WARNING,
                        "position property could not be set", e);
            }
        }
        if (top != -1 && bottom != -1) {
            String newValue = "100%";
            try {
                Property.invoke(getSelectedComponentId().getModel(),
                        getSelectedComponentId(),
                        Properties.HEIGHT.getName(), newValue);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.WARNING,
                        "position property could not be set", e);
            }
        }
    }

    /**
     * The cast requires the selected component to be attached to an AbstractDesignerUI, which maps
     * the live component to its model id.
     */
    private DesignComponentId getSelectedComponentId() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getSelectedVaadinComponent()
                .getUI();

        DesignComponentId componentId = ui
                .getComponentId(getSelectedVaadinComponent());
        return componentId;
    }

    public void updateActiveComponentHeight(float height, String heightUnit) {

        if (getSelectedVaadinComponent() == null) {
            return;
        }

        StringBuilder builder = new StringBuilder("setHeight: ");
        builder.append(height).append(' ').append(heightUnit).append(" for ")
                .append(getSelectedVaadinComponent());

        // Value and unit are both compared, e.g. a request of 200 px on a component already 200 px
        // makes no change and no model call.
        Unit units = Unit.getUnitFromSymbol(heightUnit);
        if (height != getSelectedVaadinComponent().getHeight()
                || units != getSelectedVaadinComponent().getHeightUnits()) {
            // String.valueOf on a float keeps a decimal, so 200 px becomes "200.0px".
            String newValue = new StringBuilder(String.valueOf(height))
                    .append(units.getSymbol()).toString();
            // The live component is resized before the model call, so it keeps the new height even
            // when the model rejects the change.
            getSelectedVaadinComponent().setHeight(newValue);

            AbstractDesignerUI ui = (AbstractDesignerUI) getSelectedVaadinComponent()
                    .getUI();
            DesignComponentId componentId = ui
                    .getComponentId(getSelectedVaadinComponent());
            try {
                Property.invoke(componentId.getModel(), componentId,
                        Properties.HEIGHT.getName(), newValue);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.WARNING,
                        "height property could not be changed", e);
            }
        }
    }

    public void updateActiveComponentWidth(float width, String widthUnits) {

        if (getSelectedVaadinComponent() == null) {
            return;
        }

        StringBuilder builder = new StringBuilder("setWidth: ");
        builder.append(width).append(' ').append(widthUnits).append(" for ")
                .append(getSelectedVaadinComponent());
        getLogger().info(builder.toString());

        Unit units = Unit.getUnitFromSymbol(widthUnits);
        if (width != getSelectedVaadinComponent().getWidth()
                || units != getSelectedVaadinComponent().getWidthUnits()) {
            String newValue = new StringBuilder(String.valueOf(width))
                    .append(units.getSymbol()).toString();
            // Same order as for height: component first, then model, with a rejection only logged.
            getSelectedVaadinComponent().setWidth(newValue);

            AbstractDesignerUI ui = (AbstractDesignerUI) getSelectedVaadinComponent()
                    .getUI();
            DesignComponentId componentId = ui
                    .getComponentId(getSelectedVaadinComponent());
            try {
                Property.invoke(componentId.getModel(), componentId,
                        Properties.WIDTH.getName(), newValue);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.WARNING,
                        "width property could not be changed", e);
            }
        }
    }

    /**
     * Returns the component that requests act on, or null when nothing is selected; each public
     * method checks for null first.
     */
    protected abstract Component getSelectedVaadinComponent();

    private Logger getLogger() {
        return Logger.getLogger(AbstractResizingRpc.class.getName());
    }

}
