/*
 * Builds the HTML palette label for one component and puts the canonical server-side class name
 * that the client receives on the shared state. A class carrying the alias annotation is shown and
 * recorded under the aliased class. PopupDateField is shown under its own name but recorded as
 * DateField. With no icon, the label is only the name text.
 */
package com.vaadin.designer.server.components;

import com.vaadin.designer.client.ui.ComponentIconState;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.server.ExternalResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupDateField;

/**
 * ComponentIcon is the HTML label used in the palette for an individual
 * component.
 * 
 * 
 */
public class ComponentIcon extends Label {

    private final Class<?> alias;

    private final Class<?> clazz;

    public ComponentIcon(Class<?> componentClass, ExternalResource icon) {
        clazz = componentClass;
        String className;
        if (componentClass.isAnnotationPresent(AliasComponent.class)) {
            alias = componentClass.getAnnotation(AliasComponent.class).value();
            className = alias.getSimpleName();
            setClassName(alias);
        } else {
            alias = null;
            className = componentClass.getSimpleName();
            // PopupDateField has no alias annotation, so it is special-cased: the label still
            // reads "PopupDateField", but the recorded class is DateField.
            if (componentClass == PopupDateField.class) {
                setClassName(DateField.class);
            } else {
                setClassName(componentClass);
            }
        }
        if (icon != null) {
            setValue("<img src=\"" + icon.getURL()
                    + "\" width=90 height=50><br/>" + className);
        } else {
            setValue(className);
        }
        setContentMode(ContentMode.HTML);
        setStyleName("v-component-palette-icon");
        setWidth("130px");
        // The id uses the displayed name, so the tile for EditableColorPicker, which is aliased to
        // ColorPicker, gets "ColorPicker-palette-icon".
        setId(className + "-palette-icon");
    }

    public Class<?> getComponentClass() {
        return clazz;
    }

    @Override
    protected ComponentIconState getState() {
        return (ComponentIconState) super.getState();
    }

    private void setClassName(Class<?> aClass) {
        getState().serverSideClassName = aClass.getCanonicalName();
    }

}
