/*
 * Parent property offered only to components placed directly inside a TabSheet, read and written
 * through the TabSheet's methods that take the child.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

public class TabSheetProperty<V> extends ParentProperty<Component, V> {

    public TabSheetProperty(String name, Class<V> valueClass) {
        super(name, valueClass);
    }

    public TabSheetProperty(String name, Class<V> valueClass, double weight){
        super(name, valueClass, weight);
    }

    @Override
    public boolean isValid(Component element) {
        return element.getParent() instanceof TabSheet;
    }
}
