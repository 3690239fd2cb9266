package com.vaadin.designer.ui.info;

import com.vaadin.ui.Component;

/**
 * Provides information about a Vaadin UI component class such as the caption.
 *
 */
public interface ComponentInfoService {
    /**
     * Get the ComponentInfo for a type.
     *
     * @param type
     *            the type to examine
     * @return returns the ComponentInfo for this class. Never returns
     * {@code null}.
     */
    <T extends Component> ComponentInfo<T> getInfo(Class<T> type);

    /**
     * Get the ComponentInfo for an instance.
     *
     * @param component
     *            the instance to get the component information for
     * @return
     */
    <T extends Component> ComponentInfo<T> getInfo(Component component);

    /**
     * Returns {@code true} only if the provided {@code className} describes a
     * valid implementation of {@link Component}.
     *
     * This method returns {@code true} also for
     * {@link com.vaadin.ui.ComponentContainer container} componentClasses.
     *
     * This method fails if {@code className} is {@code null}.
     *
     * @return
     */
    boolean isComponentClass(String className);

    /**
     * Returns {@code true} only if an object of the provided class can be
     * casted to {@link com.vaadin.ui.ComponentContainer}.
     *
     * This method fails if {@code className} is {@code null}.
     *
     * This method assumes that a componentClass is also a valid
     * implementation of {@link Component}.
     *
     * @param className
     * @return
     */
    boolean isComponentContainer(String className);

    /**
     * Returns {@code true} only if the provided {@code className} describes a
     * valid implementation of {@link Component} that can only own (at the most)
     * one children.
     *
     * This method fails if {@code className} is {@code null}.
     *
     * This method assumes that a componentClass is also a valid
     * implementation of {@link Component}.
     *
     * @param className
     * @return
     */
    boolean isSingleComponentContainer(String className);
}
