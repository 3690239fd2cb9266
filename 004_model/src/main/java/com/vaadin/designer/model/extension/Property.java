/*
 * Undoable operation that sets one property of one component. execute records the current value
 * and then sets the new one through Access.setProperty. undo and redo reapply the old or the new
 * value through setPropertyValue, which looks the component up by id each time.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;
import com.vaadin.designer.model.DesignModelOperation;

import java.io.Serializable;

/**
 * The fields are protected, so subclasses can read the id, name and both values.
 */
public class Property extends DesignModelOperation {

    protected final Serializable propertyValue;
    protected Serializable oldPropertyValue;
    protected final DesignComponentId componentId;
    protected final String propertyName;

    public Property(DesignComponentId componentId, String propertyName, Serializable propertyValue) {
        this.componentId = componentId;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public static void invoke(DesignModel model, DesignComponentId componentId, String propertyName, Serializable propertyValue)
            throws DesignInvalidChangeException {
        // Builds the operation and runs it through Access.invoke.
        Property instance = new Property(componentId, propertyName, propertyValue);
        Access.invoke(model, instance);
    }

    @Override
    public void execute(DesignModelAccess access) {
        DesignComponent component = access.getComponent(componentId);
        // The old value is read before it is overwritten, so undo can restore it.
        oldPropertyValue = component.getPropertyValue(propertyName);
        Access.setProperty(access, component, propertyName, propertyValue);
    }

    @Override
    public void undo(DesignModelAccess access) {
        setPropertyValue(access, oldPropertyValue);
    }

    @Override
    public void redo(DesignModelAccess access) {
        setPropertyValue(access, propertyValue);
    }

    /**
     * The parameter shadows the field, so undo and redo pass the value they need.
     */
    private void setPropertyValue(DesignModelAccess access, Serializable propertyValue) {
        DesignComponent component = access.getComponent(componentId);
        Access.setProperty(access, component, propertyName, propertyValue);
    }

}
