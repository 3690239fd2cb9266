package com.vaadin.designer.ui.info;

import com.vaadin.designer.ui.info.properties.Property;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Map;

/**
 * Tells the designer how to title a component, which of its properties are editable and which
 * initial values new instances get.
 */
public interface ComponentInfo<T extends Component> extends Serializable {

    /**
     * May return null, and DefaultComponentInfo always does.
     */
    String getDataSourceTemplate(T component);

    /**
     * Return the initial properties for a component.
     *
     * For an existing component you should (generally) always use
     * {@link #getProperties(com.vaadin.ui.Component)} when you need the
     * properties of a component.
     *
     * Map keys should identify valid properties for the component and values
     * should be valid values for the properties.
     *
     * Values will not be validated, incorrect values might prevent the user to
     * use the visual designer.
     *
     * @param targetComponentClass
     * @return
     */
    Map<String, Object> getInitialProperties(Class<T> targetComponentClass);

    /**
     * Returns an iterable of properties than can be edited for the component.
     *
     * @param component
     * @return iterable of properties
     */
    Iterable<Property<? extends Component, ?>> getProperties(T component);

    /**
     * Return a title for the given component.
     *
     * Title might be composed using various aspect of the UI component.
     * Returned title shall be valid (passes isTitleValid() method reports
     * true).
     *
     * @param component
     * @return
     */
    String getTitle(T component);

}
