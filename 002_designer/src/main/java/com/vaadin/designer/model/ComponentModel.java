package com.vaadin.designer.model;

import com.vaadin.designer.model.ComponentProperties.ComponentProperty;
import com.vaadin.designer.model.ComponentProperties.ComponentPropertyType;
import com.vaadin.designer.model.ComponentProperties.LayoutComponentProperty;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ComponentModel is a simplified model of the actual layout in the designer
 */
public class ComponentModel implements Serializable {

    /**
     * Only className and childComponents use default serialization; properties are written by
     * writeObject and the controller is never written.
     */
    private static final long serialVersionUID = -8723275540293215187L;

    private String className;

    /**
     * Holds the direct children only; checkChild rejects duplicates, self-insertion and cycles
     * through the parent chain.
     */
    private List<ComponentModel> childComponents = new ArrayList<ComponentModel>();

    /**
     * Keeps all the properties set for this component instance in the
     * designer.
     */
    private transient Map<ComponentProperty, String> properties = new LinkedHashMap<ComponentProperty, String>();

    /**
     * The EditorController in which this ComponentModel instance currently is
     * open. {@code null} if the instance is not open.
     */
    private transient EditorController editorController;

    /**
     * Every model-only property is pre-seeded with a null value, so it is present as a key before
     * any value is set.
     */
    public ComponentModel() {
        // Add the default model properties
        for (ComponentProperty property : ComponentProperties
                .getProperties(ComponentPropertyType.MODEL_ONLY)) {
            properties.put(property, null);
        }
    }

    public void addChild(ComponentModel componentModel) {
        checkChild(componentModel);
        childComponents.add(componentModel);
    }

    /**
     * The index may equal the child count, which appends at the end; for example, index 3 with 3
     * children adds a fourth.
     */
    public void addChild(ComponentModel componentModel, int index) {
        checkChild(componentModel);
        if (index < 0 || childComponents.size() < index) {
            throw new IndexOutOfBoundsException(
                    "Can't add child at index " + index);
        }
        childComponents.add(index, componentModel);
    }

    public ComponentModel getChild(int i) {
        if (i < 0 || childComponents.size() <= i) {
            throw new IndexOutOfBoundsException(
                    "There is no child at the specified index.");
        }
        return childComponents.get(i);
    }

    /**
     * Read-only view; children are changed only through addChild and removeChild.
     */
    public List<ComponentModel> getChildComponents() {
        return Collections.unmodifiableList(childComponents);
    }

    public int getChildrenCount() {
        return childComponents.size();
    }

    /**
     * Returns the component class name of this model.
     *
     * @return the class name
     */
    public String getClassName() {
        return className;
    }

    /**
     * Returns the EditorController instance associated with this instance.
     *
     * @return
     */
    public EditorController getController() {
        return editorController;
    }

    /**
     * Returns only the unqualified name of the model class.
     * <p>
     * If class is com.vaadin.ui.Label, the result is Label.
     * <p>
     *
     * @return the model name
     */
    public String getName() {
        // When the name has no dot, lastIndexOf gives -1, so the whole name is returned. A null
        // className throws.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * Returns the parent model of this component, if it is attached.
     *
     * @return
     */
    public ComponentModel getParent() {
        // A detached model always reports no parent, even if it is held in another model's
        // children list.
        if (editorController == null) {
            return null;
        }
        // The parent is found by searching from the controller's root, so the cost grows with the
        // size of the tree.
        return EditorModelUtil.getParent(this, editorController.getRoot());
    }

    /**
     * Returns the layouting properties for this component intended for the
     * parent.
     *
     * @return
     */
    public synchronized Map<ComponentProperty, String> getParentProperties() {
        Map<ComponentProperty, String> retval = new LinkedHashMap<ComponentProperty, String>();
        for (ComponentProperty property : properties.keySet()) {
            // Only layout properties are kept, in insertion order, as a snapshot copy.
            if (property instanceof LayoutComponentProperty) {
                retval.put(property, properties.get(property));
            }
        }
        return Collections.unmodifiableMap(retval);
    }

    /**
     * Returns all the properties of this component.
     *
     * @return
     */
    public synchronized Map<ComponentProperty, String> getProperties() {
        // Read-only but live view; later property changes show through it.
        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns the string value of the component property.
     *
     * @param property
     * @return
     */
    public String getProperty(ComponentProperty property) {
        return properties.get(property);
    }

    /**
     * Returns the index of the specified child in this component.
     *
     * @param child
     * @return
     * @throws IllegalArgumentException
     *             if child is not in this ComponentModel instance.
     */
    public int indexOf(ComponentModel child) {
        int index = childComponents.indexOf(child);
        if (index == -1) {
            throw new IllegalArgumentException("Child is not in the model.");
        }
        return index;
    }

    /**
     * Returns whether this component is associated with an editor controller.
     *
     * @return {@code true} if it is attached
     */
    public boolean isAttached() {
        if (editorController == null) {
            return false;
        } else {
            return true;
        }
    }

    public void removeAllChildren() {
        childComponents.clear();
    }

    public boolean removeChild(ComponentModel componentModel) {
        return childComponents.remove(componentModel);
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Sets a component property for this instance. Model-only properties are
     * ignored.
     *
     * @param property
     *            the property to set
     * @param stringValue
     *            the string presentation of the value
     */
    public void setComponentProperty(ComponentProperty property,
            String stringValue) throws EditorModelVetoException {
        // Model-only properties are silently ignored here; set them with setModelProperty instead.
        if (property.getType() == ComponentPropertyType.MODEL_ONLY) {
            // Model-only properties should only be set as model properties
            return;
        }

        setModelProperty(property, stringValue);
    }

    /**
     * Sets a property for this instance.
     * <p>
     * If an editor controller is associated, the change goes through it;
     * otherwise the property is set directly.
     *
     * @param property
     *            the property to set
     * @param stringValue
     *            the string presentation of the value
     * @throws EditorModelVetoException
     */
    public void setModelProperty(ComponentProperty property, String stringValue)
            throws EditorModelVetoException {
        // When attached, the change goes through the controller, which can veto it; when detached,
        // the property is set directly with no veto.
        if (editorController != null) {
            editorController.setComponentProperty(this, property, stringValue);
        } else {
            setProperty(property, stringValue);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClassName());
        sb.append("\n");
        for (ComponentProperty property : properties.keySet()) {
            sb.append("  ").append(property.getProperty()).append("=")
                    .append(properties.get(property)).append("\n");
        }
        sb.append("\n");
        for (ComponentModel cm : getChildComponents()) {
            sb.append(cm.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Removes all the component properties from this model.
     */
    void clearProperties() {
        // Keep model properties
        Map<ComponentProperty, String> modelProperties = getModelProperties();
        properties.clear();
        properties.putAll(modelProperties);
    }

    /**
     * Associates this ComponentModel instance and its children with the given
     * editor controller.
     *
     * @param studio
     */
    void setController(EditorController studio) {
        // A model can be bound to only one controller. Passing null always detaches, and then it
        // may be reattached.
        if (this.editorController != null && studio != null) {
            throw new RuntimeException("Only one editor can be set.");
        }
        this.editorController = studio;
        // also set all children
        for (ComponentModel childModel : getChildComponents()) {
            childModel.setController(studio);
        }
    }

    /**
     * Sets, and overwrites, a property for the editable component that this
     * model represents.
     *
     * @param property
     *            the property to set
     * @param stringValue
     *            the string presentation of the value
     */
    void setProperty(ComponentProperty property, String stringValue) {
        properties.put(property, stringValue);
    }

    /**
     * Rejects duplicate children, self-insertion and insertion of an ancestor. The ancestor walk
     * uses getParent, so it has no effect on a detached model.
     */
    private void checkChild(ComponentModel componentModel) {
        if (childComponents.contains(componentModel)) {
            throw new IllegalArgumentException(
                    "The child is already present in this component model.");
        }
        if (componentModel == this) {
            throw new IllegalArgumentException("Can't add a child to itself.");
        }
        ComponentModel p = getParent();
        while (p != null) {
            if (componentModel == p) {
                throw new IllegalArgumentException(
                        "Can't add a child if it's already in the parent tree for this component model.");
            }
            p = p.getParent();
        }
    }

    /**
     * Returns only the model properties.
     *
     * @return
     */
    private Map<ComponentProperty, String> getModelProperties() {
        Map<ComponentProperty, String> result = new LinkedHashMap<ComponentProperty, String>();
        for (ComponentProperty property : properties.keySet()) {
            if (property.getType() == ComponentPropertyType.MODEL_ONLY) {
                result.put(property, properties.get(property));
            }
        }
        return result;
    }

    /**
     * Reads the properties map written by {@link #writeObject}.
     */
    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream o)
            throws IOException, ClassNotFoundException {
        o.defaultReadObject();
        // Must read in the same order writeObject wrote: default fields first, then the properties
        // map.
        properties = (Map<ComponentProperty, String>) o.readObject();
    }

    /**
     * Writes the properties manually, leaving out the non-serializable ones.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.defaultWriteObject();
        // Non-serializable properties are dropped, so they are absent after deserialization and
        // not even present as keys.
        Map<ComponentProperty, String> properties = new LinkedHashMap<ComponentProperty, String>();
        for (ComponentProperty componentProperty : this.properties.keySet()) {
            if (componentProperty.isSerializable()) {
                properties.put(componentProperty,
                        this.properties.get(componentProperty));
            }
        }
        o.writeObject(properties);
    }
}
