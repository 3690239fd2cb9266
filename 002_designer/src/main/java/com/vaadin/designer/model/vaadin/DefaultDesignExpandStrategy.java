/*
 * Expands or collapses a design component in one direction by writing its width or height
 * property, using a full-size value to expand and an undefined size to collapse. It reports
 * whether a component is expanded by comparing the current property string with the full-size
 * value. Writes go through Property.invoke on the model taken from the component id. Reads use
 * PropertyUtil, or, in the overloads that take a DesignModelReadAccess, the component found in
 * that read access. Expansion is reported as enabled for every component in both directions, and
 * failed writes are only logged.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.designer.ui.info.properties.PropertyUtil;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultDesignExpandStrategy implements DesignExpandStrategy {

    /**
     * Written by both unexpand methods.
     */
    public static final String UNDEFINED_SIZE = "-1px";
    /**
     * Expansion checks use String.equals against exactly this text, so another spelling such as
     * "100%" counts as not expanded.
     */
    public static final String FULL_SIZE = "100.0%";

    private static final Logger LOGGER = Logger.getLogger(DefaultDesignExpandStrategy.class.getName());

    /**
     * The id is ignored: expansion is allowed for any component.
     */
    public boolean isVerticalExpandEnabled(DesignComponentId componentId) {
        return true;
    }

    @Override
    public boolean isVerticalExpandEnabled(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return true;
    }

    /**
     * The id is ignored here as well, so horizontal expansion is always allowed.
     */
    public boolean isHorizontalExpandEnabled(DesignComponentId componentId) {
        return true;
    }

    @Override
    public boolean isHorizontalExpandEnabled(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return true;
    }

    @Override
    public void expandVertically(DesignComponentId componentId) {
        setHeight(FULL_SIZE, componentId);
    }

    @Override
    public void unexpandVertically(DesignComponentId componentId) {
        setHeight(UNDEFINED_SIZE, componentId);
    }

    @Override
    public void expandHorizontally(DesignComponentId componentId) {
        setWidth(FULL_SIZE, componentId);
    }

    @Override
    public void unexpandHorizontally(DesignComponentId componentId) {
        setWidth(UNDEFINED_SIZE, componentId);
    }

    /**
     * A null or missing width gives false, because the comparison runs from the constant side.
     */
    public boolean isHorizontallyExpanded(DesignComponentId componentId) {
        return FULL_SIZE.equals(getWidth(componentId));
    }

    @Override
    public boolean isHorizontallyExpanded(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return FULL_SIZE.equals(getWidth(componentId, readAccess));
    }

    public boolean isVerticallyExpanded(DesignComponentId componentId) {
        return FULL_SIZE.equals(getHeight(componentId));
    }

    @Override
    public boolean isVerticallyExpanded(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return FULL_SIZE.equals(getHeight(componentId, readAccess));
    }

    /**
     * A DesignInvalidChangeException is logged at SEVERE and not rethrown, so callers of the
     * expand methods get no sign that the write failed.
     */
    protected void setHeight(String value, DesignComponentId componentId) {
        try {
            Property.invoke(componentId.getModel(), componentId, Properties.HEIGHT.getName(), value);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to set height to " + value, e);
        }
    }

    protected void setWidth(String value, DesignComponentId componentId) {
        try {
            Property.invoke(componentId.getModel(), componentId, Properties.WIDTH.getName(), value);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to set width to " + value, e);
        }
    }

    protected String getHeight(DesignComponentId componentId) {
        // The cast assumes the height property holds a String; any other value type throws
        // ClassCastException here.
        return (String) PropertyUtil.getPropertyValue(componentId, Properties.HEIGHT.getName());
    }

    protected String getHeight(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return (String) getPropertyValue(componentId, readAccess, Properties.HEIGHT.getName());
    }

    protected String getWidth(DesignComponentId componentId) {
        return (String) PropertyUtil.getPropertyValue(componentId, Properties.WIDTH.getName());
    }

    protected String getWidth(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return (String) getPropertyValue(componentId, readAccess, Properties.WIDTH.getName());
    }

    /**
     * Reads from the component held by the given read access rather than from the model reached
     * through the id.
     */
    protected Serializable getPropertyValue(DesignComponentId componentId, DesignModelReadAccess readAccess,
            String propertyName) {
        DesignComponent designComponent = readAccess.getComponent(componentId);
        return designComponent.getPropertyValue(propertyName);
    }
}
