/*
 * Property of any component, named by the given attribute name, with a Serializable value class,
 * built on ModelOnlyProperty.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;

import java.io.Serializable;

public class AttributeProperty extends
        ModelOnlyProperty<Component, Serializable> {

    public AttributeProperty(String attributeName) {
        super(attributeName, Serializable.class);
    }

}
