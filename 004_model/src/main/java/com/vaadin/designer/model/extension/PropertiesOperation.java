/*
 * Sets several properties of one component as a single undoable step. The component id comes from
 * getComponentId, which Move.invoke wires to the moved component through setComponentIdProvider.
 * execute first snapshots every current property value of the component, then issues one
 * DesignChangeProperty per requested entry. undo re-issues the snapshot, so it writes all of the
 * component's properties, not only the changed ones. redo re-issues the requested map.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignModel.DesignModelAccess;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertiesOperation extends ComponentOperation {
    private Map<String, Serializable> properties;

    private Map<String, Serializable> oldProperties;

    /**
     * The array must alternate name and value: ("caption", "OK", "width", "100px") yields two
     * entries. An odd length ends in ArrayIndexOutOfBoundsException from the ++i read. A repeated
     * name keeps the later value. The LinkedHashMap keeps the given order, so changes are issued
     * in that order.
     */
    public PropertiesOperation(Object... properties) {
        // convert array to map
        this.properties = new LinkedHashMap<>();
        for (int i = 0; i < properties.length; i++) {
            this.properties.put((String) properties[i], (Serializable) properties[++i]);
        }
    }

    public PropertiesOperation(Map<String, Serializable> properties) {
        // The given map is stored by reference; later changes to it affect redo.
        this.properties = properties;
    }

    @Override
    public void execute(DesignModelAccess access) {
        DesignComponent component = access.getComponent(getComponentId());
        // The snapshot must be taken before any change is issued, or undo would capture the new
        // values.
        oldProperties = getOldProperties(component);
        setPropertiesValues(access, component, properties);
    }

    private void setPropertiesValues(DesignModelAccess access, DesignComponent component,
            Map<String, Serializable> properties) {
        for (Map.Entry<String, Serializable> property : properties.entrySet()) {
            String propertyName = property.getKey();
            Serializable propertyValue = property.getValue();
            // Each entry becomes a change on the access rather than being set on the component
            // directly.
            access.addChange(new DesignChangeProperty(component, propertyName, propertyValue));
        }
    }

    private Map<String, Serializable> getOldProperties(DesignComponent component) {
        List<String> propertyNames = component.getProperties();
        // A HashMap is used, so undo re-issues the old values in no fixed order.
        Map<String, Serializable> oldProperties = new HashMap<>(propertyNames.size());
        for (String propertyName : propertyNames) {
            oldProperties.put(propertyName, component.getPropertyValue(propertyName));
        }
        return oldProperties;
    }

    @Override
    public void undo(DesignModelAccess access) {
        setPropertiesValues(access, access.getComponent(getComponentId()), oldProperties);
    }

    @Override
    public void redo(DesignModelAccess access) {
        setPropertiesValues(access, access.getComponent(getComponentId()), properties);
    }
}
