/*
 * Records one change of an editor property together with its old and new values. Undo writes the
 * old value back and redo writes the new one, both through the properties provider of the viewport
 * service. The label is "change Editor." followed by the property's text.
 */
package com.vaadin.designer.server.undo;

import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.EditorProperty;
import com.vaadin.designer.services.viewport.PropertiesProvider;

class EditorPropertyUndoableOperation extends AbstractUndoableOperation {

    private final Object newValue;
    private final Object oldValue;
    private final EditorProperty property;
    private final String serviceFactoryProviderId;

    public EditorPropertyUndoableOperation(
            String serviceFactoryProviderId, EditorProperty property,
            Object oldValue, Object newValue) {
        this.serviceFactoryProviderId = serviceFactoryProviderId;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
        setLabel(new StringBuilder("change Editor.").append(property.toString())
                .toString());
    }

    @Override
    public void executeRedo() {
        getProperties().setProperty(property, newValue);
    }

    @Override
    public void executeUndo() {
        getProperties().setProperty(property, oldValue);
    }

    /**
     * The viewport service is looked up by provider id on every undo or redo rather than kept from
     * construction, so each step acts on whatever service is registered at that moment.
     */
    private PropertiesProvider getProperties() {
        ViewPortService service = ServiceFactory.getService(
                serviceFactoryProviderId, ViewPortService.class);
        return service.getProperties();
    }
}
