package com.vaadin.designer.model;

/**
 * Represents a change applied to the {@linkplain DesignModel} and provides methods to obtain
 * information about it.
 */
public abstract class DesignChange
{
    /**
     * Fixed at construction and never null, so getComponent and getModel need no null checks.
     */
    private final DesignComponent component;

    /**
     * Constructor for super classes.
     * @param component Component that changes; must not be null.
     */
    public DesignChange(DesignComponent component) {
        // Rejecting null here means every subclass and consumer can rely on a non-null component.
        if (component == null) {
            throw new IllegalArgumentException("Component argument can't be null");
        }
        this.component = component;
    }

    /**
     * Retrieves the component that's changed.
     *
     * @return The component that's been changed as a result.
     */
    public DesignComponent getComponent()
    {
        return component;
    }

    /**
     * Retrieves the model context of {@linkplain #getComponent()}.
     * @return Model that {@linkplain #getComponent()} belongs to.
     */
    public DesignModel getModel()
    {
        // The model is found through the component's id, so it reflects the component at the time
        // of the call.
        return component.getModel();
    }
}
