/*
 * Holds a component's data behind abstract accessors for properties, children and parent, with
 * shared support for tooltips, disabled properties and cached HTML output. Each source is bound to
 * exactly one design component wrapper. toHTML runs the subclass's write only while the source is
 * dirty and caches the text. markAsDirty invalidates that cache up the parent chain. accept walks
 * the tree depth-first, visiting parents before their children.
 */
package com.vaadin.designer.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Base class that represents the "real" data of the design components.
 */
public abstract class DesignComponentSource implements Serializable
{
    /**
     * Transient, so a deserialized source has no wrapper and reports itself as not attached.
     */
    private transient DesignComponent component;
    /**
     * Valid only while dirty is false. The flag starts true, so the first toHTML call always
     * writes.
     */
    private String lastSerializationResult;
    private boolean dirty = true;
    private final String className;
    /**
     * Both are created on first use, so a source that never sets them gives null tooltips and no
     * disabled properties.
     */
    private HashSet<String> disabledProperties;
    private Map<String, String> tooltips;

    public DesignComponentSource(String className) {
        this.className = className;
    }

    final void setComponent(DesignComponent component) {
        // Binding happens once: a second call is refused, even with the same wrapper.
        if (this.component != null) {
            throw new DesignInvalidState("A component source can have only one component set in its lifetime.");
        }
        // The wrapper must already hold this source; its constructor assigns the source before
        // calling here.
        if (component.getSource() != this) {
            throw new IllegalArgumentException("The source of the component argument is not this source.");
        }

        this.component = component;
    }

    /**
     * @return The component that the source represents.
     * @throws IllegalStateException if no component has been set yet.
     */
    public final DesignComponent getComponent()
    {
        if (!isAttached()) {
            throw new IllegalStateException("Tried to get component that has not been set yet");
        }
        return component;
    }

    public String getClassName()
    {
        return className;
    }

    public abstract Serializable getPropertyValue(String propertyName);

    public abstract void setPropertyValue(String propertyName, Serializable propertyValue);

    public abstract Class<?> getPropertyType(String propertyName);

    public String getPropertyTooltip(String propertyName) {
        return tooltips != null ? tooltips.get(propertyName) : null;
    }

    public boolean isPropertyDisabled(String propertyName) {
        return disabledProperties != null && disabledProperties.contains(propertyName);
    }

    public abstract List<String> getProperties();

    public abstract List<String> getParentProperties();

    public abstract List<String> getParentProperties(Class<?> parentClass);

    public abstract List<DesignComponentSource> getChildren();

    public abstract int getChildrenCount();

    public abstract DesignComponentSource getChild(int index);

    public abstract int indexOf(DesignComponentSource child);

    public boolean isValidIndex(int index)
    {
        // With two children only 0 and 1 are valid; -1 never is.
        return (0 <= index && index < getChildrenCount());
    }

    public abstract DesignComponentSource getParent();

    protected abstract void write(OutputStream output) throws IOException;

    protected void markAsDirty() {
        // A child's change also changes every ancestor's HTML, so the flag climbs to the root,
        // walking the whole chain even if an ancestor is already dirty.
        dirty = true;

        DesignComponentSource parentSource = getParent();
        if (parentSource != null) {
            parentSource.markAsDirty();
        }
    }

    protected void setPropertyDisabled(String propertyName, boolean disabled) {
        if (disabledProperties == null) {
            disabledProperties = new HashSet<>();
        }
        if (disabled) {
            disabledProperties.add(propertyName);
        } else {
            disabledProperties.remove(propertyName);
        }
    }

    protected void setPropertyTooltip(String propertyName, String tooltip) {
        if (tooltips == null) {
            tooltips = new HashMap<>();
        }
        if (tooltip != null) {
            tooltips.put(propertyName, tooltip);
        } else {
            tooltips.remove(propertyName);
        }
    }


    // Serializes via write() only when dirty; otherwise returns the cached result
    public String toHTML() {
        // Sources that refuse serialization, such as immutable snapshots, give null without
        // calling write.
        if (!canBeSerialized()) {
            return null;
        }

        if (dirty) {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                write(byteArrayOutputStream);
                // The bytes are decoded as UTF-8, so write must emit UTF-8.
                lastSerializationResult = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
                // Cleared only after write succeeds, so a failed write leaves the source dirty and
                // the old cache in place; the IOException is rethrown unchecked.
                dirty = false;
            } catch (IOException ex) {
                throw new RuntimeException("Failed to serialize to HTML", ex);
            }
        }
        return lastSerializationResult;
    }

    protected boolean canBeSerialized() {
        return true;
    }


    /**
     * @return whether child components are supported
     */
    public abstract boolean canHaveChildComponents();

    /**
     * @return true if a child component could be added now, false if not
     */
    public abstract boolean canAddChildComponent();

    /**
     * @return the maximum number of child components
     */
    public abstract int getMaximumChildComponents();

    public final boolean isAttached()
    {
        return component != null;
    }

    public <V extends DesignComponentSourceVisitor> V accept(V visitor)
    {
        // Sources that cannot have children are visited as leaves; others are visited as parents,
        // then each child in list order, recursively.
        if (!canHaveChildComponents()) {
            visitor.visitSource(this);
        } else {
            visitor.visitParentSource(this);

            for (DesignComponentSource childSource : getChildren()) {
                childSource.accept(visitor);
            }
        }
        return visitor;
    }

    public ModelPropertyValidationResult validate(String property, Serializable value)
    {
        // Accepts every value unless a subclass overrides this.
        return ModelPropertyValidationResult.SUCCESS;
    }
}
