package com.vaadin.designer.model;

/**
 * Creates component sources.
 */
public interface DesignComponentSourceFactory<SOURCE extends DesignComponentSource>
{
    /**
     * Use {@link #createComponentSource(DesignComponentSource, String, String)} instead.
     */
    @Deprecated
    SOURCE createComponentSource(String className);

    /**
     * Creates a source representation of a component.
     *
     * @param parentSource
     *            the source of the parent component
     * @return the SOURCE instance representing the component for the parent
     *         component
     * @param className
     *            the fully qualified component class name
     * @param uniqueId
     *            the component uniqueid
     */
    SOURCE createComponentSource(DesignComponentSource parentSource,
            String className, String uniqueId);
}
