package com.vaadin.designer.model;

/**
 * A special type of change targeting a component that was added or removed
 * {@link ComponentModel}, and is tracked by {@link EditorController}.
 */
public final class ComponentHierarchyChange extends ComponentChange {

    /**
     * ADD means source was inserted into parent at index; REMOVE means it was taken from there.
     */
    public static enum Type {
        ADD, REMOVE
    }

    private final ComponentModel parent;
    private final int index;
    private final Type type;

    /**
     * Creates an event with the given properties.
     * 
     * @param controller
     * @param type
     *            the type of the event
     * @param source
     *            the source component affected by the event
     * @param parent
     *            the parent this operation took place on
     * @param index
     *            the index in the parent
     */
    ComponentHierarchyChange(EditorController controller, Type type,
            ComponentModel source, ComponentModel parent, int index) {
        super(controller, source);
        this.type = type;
        this.parent = parent;
        this.index = index;
    }

    /**
     * The index in the parent.
     * 
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * The parent this operation took place on.
     * 
     * @return the parent component
     */
    public ComponentModel getParent() {
        return parent;
    }

    /**
     * What type of event this is.
     * 
     * @return the type
     */
    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // The parent may be null, and the text then shows "null"; getComponent() must not be null.
        return "["
                + type
                + ", component: "
                + getComponent().getClassName()
                + ", parent: "
                + (getParent() != null ? getParent().getClassName() : null)
                + ", index: " + index + "]";
    }

}
