package com.vaadin.designer.ui.info;

import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.designer.ui.info.properties.Property;
import com.vaadin.ui.Component;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Base info: no data source template, no initial properties, and every entry of Properties.ALL as
 * a candidate property.
 */
public class DefaultComponentInfo<T extends Component>
        implements ComponentInfo<T> {

    @Override
    public String getDataSourceTemplate(T component) {
        return null;
    }

    /**
     * Final, so subclasses shape the result only through getEligibleProperties. Each candidate is
     * still checked with isValid against this instance, and candidate order is kept.
     */
    @Override
    public final Iterable<Property<? extends Component, ?>> getProperties(
            T component) {
        List<Property<? extends Component, ?>> properties = new LinkedList<>();

        for (Property<? extends Component, ?> property : getEligibleProperties()) {
            if (property.isValid(component)) {
                properties.add(property);
            }
        }

        return properties;
    }

    @Override
    public String getTitle(T component) {
        String title = component.getId();

        if (isTitleValid(title)) {
            return title;
        }

        title = component.getCaption();

        if (isTitleValid(title)) {
            return title;
        }

        return component.getClass().getSimpleName();
    }

    @Override
    public Map<String, Object> getInitialProperties(
            Class<T> targetComponentClass) {
        return Collections.emptyMap();
    }

    /**
     * Returns the properties that can eventually be shown by
     * {@link #getProperties(com.vaadin.ui.Component)}. This method does not
     * take into account particular properties of the provided component rather
     * returns properties that might not be valid for the component provided
     * as parameter.
     *
     * Components shall override this method to tune the set of properties that
     * could be edited.
     *
     * The result shall not contain properties that are never valid for the
     * related component.
     *
     * In case not overridden, this method returns the full set of available
     * properties.
     *
     * @return the properties that can eventually be shown.
     */
    protected Iterable<Property<? extends Component, ?>> getEligibleProperties() {
        List<Property<? extends Component, ?>> properties = new LinkedList<>();

        for (com.vaadin.designer.services.info.Property<?, ?> property : Properties.ALL) {
            // Unchecked cast: the elements of Properties.ALL are not verified here.
            properties.add((Property<? extends Component, ?>) property);
        }

        return properties;
    }

    /**
     * Null and "" are invalid. Whitespace-only text passes, because StringUtils.isEmpty does not
     * trim.
     */
    protected boolean isTitleValid(String title) {
        return !StringUtils.isEmpty(title);
    }
}
