/*
 * Wraps one Vaadin component as a design-model node and builds child sources for its children at
 * construction. Property reads and writes go either to designer property objects applied to the
 * live component inside session access, or to the base model store. write() copies local ids and
 * custom attributes into the design context, runs visitors that strip placeholders and default
 * sizes, writes declarative HTML, then restores both. copy() deep-clones by Java serialization
 * with the parent link (and, when attached, the UI content and Paper root) detached, then gives
 * every copied source one shared copy of the transient context.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceVisitor;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.ModelPropertyValidationResult;
import com.vaadin.designer.model.impl.DefaultDesignComponentSource;
import com.vaadin.designer.server.Paper;
import com.vaadin.designer.server.VaadinSessionUtils;
import com.vaadin.designer.server.components.GenericAddon;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.server.extensions.InteractionPreventionExtension;
import com.vaadin.designer.services.info.Property;
import com.vaadin.designer.services.info.PropertyValidationResult;
import com.vaadin.designer.ui.info.properties.AttributeProperty;
import com.vaadin.designer.ui.info.properties.ModelOnlyProperty;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Link;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.RichTextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * A {@link DesignComponentSource} implementation supporting traversal of child
 * components and notification of property changes.
 *
 */
@SourceClass(Component.class)
public class VaadinComponentSource extends DefaultDesignComponentSource {

    private static final long serialVersionUID = -1L;

    private static final String TITLE_PROPERTY_NAME = "title";

    private final Component component;

    /**
     * Not serialized: readObject sets it to null, and copy() assigns the clone a context copy
     * through setContext.
     */
    private transient DesignerDesignContext context;

    /**
     * Passed to the DesignComponentMapper on each write() and read by subclasses through the
     * getter.
     */
    private final String serviceFactoryProviderId;

    public VaadinComponentSource(VaadinDesignComponentSourceFactory factory,
            final Component component) {
        // Records the real component class rather than an editable wrapper subclass, so the model
        // names the class that will be written.
        super(resolveClassName(component));
        this.context = factory.getContext();
        this.serviceFactoryProviderId = factory.getServiceFactoryProviderId();
        this.component = component;

        // Only editable factories block interaction, and only for the component types chosen in
        // preventInteractionWithComponent.
        if (factory.isEditable() && component instanceof AbstractComponent) {
            preventInteractionWithComponent((AbstractComponent) component);
        }

        if (component instanceof HasComponents) {
            final HasComponents hasComponents = (HasComponents) component;

            // Each child gets its source from the factory, which picks the matching subclass;
            // LayoutPlaceHolder children get no source.
            for (final Component child : hasComponents) {
                if (!(child instanceof LayoutPlaceHolder)) {
                    this.attachChild(factory.createComponentSource(child));
                }
            }
        }
    }

    private static void preventInteractionWithComponent(
            AbstractComponent component) {
        // Fields except NativeSelect and RichTextArea, plus Upload, Link and MenuBar, get the
        // extension; every other component stays interactive.
        if (component instanceof AbstractField
                && !(component instanceof NativeSelect)
                && !(component instanceof RichTextArea)) {
            new InteractionPreventionExtension().extend(component);
        } else if (component instanceof Upload || component instanceof Link
                || component instanceof MenuBar) {
            new InteractionPreventionExtension().extend(component);
        }
    }

    private static String resolveClassName(Component component) {
        // Maps an editable wrapper class back to the class it stands for.
        Class<? extends Component> componentClass = EditableDesignComponentFactory
                .getRealClassForEditableClass(component.getClass());
        return componentClass.getName();
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child) {
        // All three child mutators throw IllegalArgumentException when the wrapped component is
        // not a HasComponents.
        validateCanHaveChildren();
        super.addChild(child);
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child,
            final int index) {
        validateCanHaveChildren();
        super.addChild(child, index);
    }

    @Override
    public boolean removeChild(final DefaultDesignComponentSource child) {
        validateCanHaveChildren();
        return super.removeChild(child);
    }

    @Override
    public void setPropertyValue(final String propertyName,
            final Serializable propertyValue) {
        final Property<Component, Serializable> property = getProperty(
                propertyName);
        // Names with no valid component property, or with a model-only property, are kept only in
        // the base model; otherwise the value is set on the live component under session access
        // and the source is marked dirty.
        if (property == null || property instanceof ModelOnlyProperty) {
            super.setPropertyValue(propertyName, propertyValue);
        } else {
            access(new Runnable() {
                @Override
                public void run() {
                    property.setValue(component, propertyValue);
                    markAsDirty();
                }
            });
        }
    }

    @Override
    public Serializable getPropertyValue(final String propertyName) {
        final Property<Component, Serializable> property = getProperty(
                propertyName);
        if (property == null || property instanceof ModelOnlyProperty) {
            // "title" with no component property is computed by getTitle's fallback chain instead
            // of being read from the model.
            if (TITLE_PROPERTY_NAME.equals(propertyName)) {
                return getTitle();
            }
            return super.getPropertyValue(propertyName);
        } else {
            // The holder carries the value out of the anonymous Runnable, whose captured locals
            // must be effectively final.
            final MutableObject<Serializable> returnValue = new MutableObject<>();
            access(new Runnable() {
                @Override
                public void run() {
                    returnValue.setValue(property.getValue(component));
                }
            });

            return returnValue.getValue();
        }
    }

    /**
     * Checks the value with the component's property; a name the component has no property for
     * is left to the base source.
     */
    @Override
    public ModelPropertyValidationResult validate(String propertyName, Serializable value) {
        Property<Component, Serializable> property = getProperty(propertyName);
        if (property == null) {
            return super.validate(propertyName, value);
        }
        // The property's own result is converted into the model's validation type, keeping success
        // flag and message.
        PropertyValidationResult result = property.validate(component, value);
        return new ModelPropertyValidationResult(result.isSuccess(), result.getMessage());
    }

    @Override
    public Class<?> getPropertyType(String propertyName) {
        final Property<Component, Serializable> property = getProperty(
                propertyName);
        if (property != null) {
            return property.getValueClass();
        }
        return super.getPropertyType(propertyName);
    }

    @Override
    public List<String> getProperties() {
        // The TreeSet sorts names and drops duplicates, so a name that is both a component
        // property and a model entry appears once.
        final Set<String> properties = new TreeSet<String>();
        for (final Property<Component, Serializable> property : Properties.ALL) {
            if (property.isValid(component)) {
                properties.add(property.getName());
            }
        }
        properties.addAll(super.getProperties());
        return Collections
                .unmodifiableList(new ArrayList<String>(properties));
    }

    @Override
    public List<String> getParentProperties() {
        // Collects properties valid for this component and flagged as parent properties, in
        // Properties.ALL order.
        List<Property<Component, Serializable>> properties = new ArrayList<>();
        for (Property<Component, Serializable> property : Properties.ALL) {
            if (property.isValid(component) && property.isParentProperty()) {
                properties.add(property);
            }
        }
        return toNamesList(properties);
    }

    /**
     * Looks the property up by name, the component's class name and its parent's class name (null
     * when unparented), and hides it by returning null when it is not valid for this component.
     */
    private Property<Component, Serializable> getProperty(final String name) {
        String componentFQN = component.getClass().getName();
        String componentParentFQN = null;
        if (component.getParent() != null) {
            componentParentFQN = component.getParent().getClass().getName();
        }
        final Property<Component, Serializable> property = Properties
                .getPropertyByName(name, componentFQN, componentParentFQN);
        return property.isValid(component) ? property : null;
    }

    /**
     * Vaadin sources write themselves as declarative HTML (see {@link #write}).
     */
    @Override
    protected boolean canBeSerialized() {
        return true;
    }

    public void write(final OutputStream out) throws IOException {
        // The factory and mapper are set on Design globally before every write.
        Design.setComponentFactory(new DesignComponentFactory());
        Design.setComponentMapper(
                new DesignComponentMapper(this.serviceFactoryProviderId));

        // The local variable shadows the field but holds the same context via getContext().
        DesignerDesignContext context = getContext();
        context.setRootComponent(component);
        setLocalIdsToContext(context);
        setCustomAttributesToContext(context);
        // Ids and custom attributes go into the context before content is written; placeholders
        // and default sizes are removed just before Design.write, and the finally block puts them
        // back even when writing throws, so the live tree keeps its editing state.
        accept(new WriteContentToContextVisitor(context));
        accept(new RemovePlaceholdersVisitor());
        accept(new RemoveDefaultSizeVisitor());
        try {
            Design.write(context, out);
        } finally {
            accept(new InsertPlaceholdersVisitor());
            accept(new SetDefaultSizeVisitor());
        }
    }

    /**
     * Depth-first search that matches the component by reference and returns the first id found,
     * or null when no source in this subtree wraps it.
     */
    public DesignModel.DesignComponentId getId(final Component component) {
        if (component == getVaadinComponent()) {
            return getComponent().getId();
        } else {
            for (final DesignComponentSource childSource : getChildren()) {
                if (childSource instanceof VaadinComponentSource) { // just for
                                                                    // sanity
                    final DesignModel.DesignComponentId childId = ((VaadinComponentSource) childSource)
                            .getId(component);
                    if (childId != null) {
                        return childId;
                    }
                }
            }
        }
        return null;
    }

    public Component getComponent(final DesignModel.DesignComponentId componentId) {
        // The ids are compared by reference, then children are searched depth-first; null means no
        // match in this subtree.
        if (getComponent().getId() == componentId) {
            return getVaadinComponent();
        } else {
            for (final DesignComponentSource childSource : getChildren()) {
                if (childSource instanceof VaadinComponentSource) { // just for
                                                                    // sanity
                    final Component component = ((VaadinComponentSource) childSource)
                            .getComponent(componentId);
                    if (component != null) {
                        return component;
                    }
                }
            }
        }
        return null;
    }

    public boolean canHaveChildComponents() {
        return component instanceof HasComponents;
    }

    public boolean canAddChildComponent() {
        return canHaveChildComponents();
    }

    @Override
    public VaadinComponentSource copy() {
        // The parent link is cleared so serialization clones only this subtree, and is restored in
        // the finally block even when cloning fails.
        final DefaultDesignComponentSource removedParentSource = getParent();

        try {
            // ColorPickerVisitor runs over the whole tree from the root first, under session
            // access when the component is attached to a UI.
            UI ui = getVaadinComponent().getUI();

            if (ui != null) {
                VaadinSessionUtils.access(ui, new Runnable() {
                    @Override
                    public void run() {
                        visitRoot(new ColorPickerVisitor());
                    }
                });
            } else {
                visitRoot(new ColorPickerVisitor());
            }

            setParent(null);

            final VaadinComponentSource copy;
            if (ui != null) {
                copy = copyIfAttached();
            } else {
                // A component with no UI is cloned directly, without detaching anything.
                copy = (VaadinComponentSource) SerializationUtils.clone(this);
            }

            // The clone's context is null after deserialization, so it is replaced here before the
            // copy is returned.
            setContext(copy);

            return copy;
        } catch (final SerializationException e) {
            throw new IllegalStateException(
                    "Serialization of " + this + " failed", e);
        } finally {
            setParent(removedParentSource);
        }
    }

    private void setContext(VaadinComponentSource copy) {
        // One context copy is shared by every Vaadin source in the copied tree.
        final DesignerDesignContext contextCopy = context.getCopy();
        copy.visitRoot(new DesignComponentSourceVisitor() {
            protected void visitSource(DesignComponentSource source) {
                if (source instanceof VaadinComponentSource) {
                    ((VaadinComponentSource) source).context = contextCopy;
                }
            }
        });
    }

    private void visitRoot(DesignComponentSourceVisitor visitor) {
        // Climbs parent links to the topmost source so the visitor sees the whole tree.
        DefaultDesignComponentSource root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        root.accept(visitor);
    }

    private VaadinComponentSource copyIfAttached()
            throws SerializationException {
        final UI ui = getVaadinComponent().getUI();
        final MutableObject<VaadinComponentSource> result = new MutableObject<>();
        final MutableObject<SerializationException> error = new MutableObject<>();
        // Runs under the session lock; a serialization error is held and rethrown after the call,
        // so the UI content and Paper root are always restored first.
        VaadinSessionUtils.accessAndWait(ui, new Runnable() {
            @Override
            public void run() {
                Component content = ui.getContent();
                // Detaching the UI content keeps the UI out of the serialized graph.
                ui.setContent(null);

                Component thisComponent = getVaadinComponent();
                Paper paper = null;
                // Walks up to the first Paper ancestor; after the break thisComponent is the
                // Paper's root child, which the finally block puts back.
                while (thisComponent.getParent() != null) {
                    if (thisComponent
                            .getParent() instanceof com.vaadin.designer.server.Paper) {
                        paper = (com.vaadin.designer.server.Paper) thisComponent
                                .getParent();
                        paper.setRoot(null);
                        break;
                    }
                    thisComponent = thisComponent.getParent();
                }

                try {
                    result.setValue(
                            SerializationUtils.clone(VaadinComponentSource
                                    .this));
                } catch (SerializationException e) {
                    error.setValue(e);
                } finally {
                    if (paper != null) {
                        paper.setRoot(thisComponent);
                    }
                    ui.setContent(content);
                }

            }
        });

        if (error.getValue() != null) {
            throw error.getValue();
        }
        return result.getValue();
    }

    /**
     * Returns the Vaadin component wrapped by this source.
     *
     * @return component being wrapped
     */
    protected Component getVaadinComponent() {
        return component;
    }

    /**
     * Fallback order: model NAME value, component id, caption, add-on simple class name, then
     * class simple name; with no name, a null id and caption "Save", the title is "Save".
     */
    protected String getTitle() {
        String title = (String) super.getPropertyValue(Properties.NAME.getName());
        if (isTitleValid(title)) {
            return title;
        }

        title = component.getId();
        if (isTitleValid(title)) {
            return title;
        }

        title = component.getCaption();
        if (isTitleValid(title)) {
            return title;
        }
        if (component instanceof GenericAddon) {
            return ((GenericAddon) component).getAddonSimpleClassName();
        }
        return component.getClass().getSimpleName();
    }

    /**
     * Invokes the runner action by first attaching Vaadin thread local instance
     * to it, then detaching it after running the action.
     *
     * @param runnable
     *            to run.
     */
    protected void access(Runnable runnable) {
        VaadinSessionUtils.access(getVaadinComponent().getUI(), runnable);
    }

    protected boolean isTitleValid(String title) {
        // Only null or "" are rejected; a whitespace-only title such as " " counts as valid.
        return !StringUtils.isEmpty(title);
    }

    protected DesignerDesignContext getContext() {
        return context;
    }

    protected String getServiceFactoryProviderId() {
        return serviceFactoryProviderId;
    }

    /**
     * Recursively descends the component tree and set local id:s to the
     * specified {@link DesignContext} for each component that has an attached
     * {@link DesignComponentSource}.
     *
     * @param context
     *            the context to set ID:s to.
     */
    protected void setLocalIdsToContext(DesignContext context) {
        // A blank NAME value clears the component's local id by setting it to null; children are
        // cast to VaadinComponentSource.
        if (isAttached()) {
            String localId = (String) getPropertyValue(Properties.NAME.getName());
            if (StringUtils.isNotBlank(localId)) {
                context.setComponentLocalId(component, localId);
            } else {
                context.setComponentLocalId(component, null);
            }
        }

        for (final DesignComponentSource child : getChildren()) {
            ((VaadinComponentSource) child).setLocalIdsToContext(context);
        }
    }

    /**
     * Recursively descend the component tree and set all modified custom
     * attributes to the specified context.
     *
     * @param context
     *            the context to set the custom attributes to.
     */
    protected void setCustomAttributesToContext(DesignContext context) {
        // Only names stored in the base model are checked; those resolving to an AttributeProperty
        // are written as strings, with null written as "".
        for (final String name : super.getProperties()) {
            final Property<Component, Serializable> property = getProperty(
                    name);
            if (property instanceof AttributeProperty) {
                final String value = Objects
                        .toString(super.getPropertyValue(name), "");
                context.setCustomAttribute(component, name, value);
            }
        }

        for (final DesignComponentSource child : getChildren()) {
            ((VaadinComponentSource) child).setCustomAttributesToContext(
                    context);
        }
    }

    private List<String> toNamesList(
            Iterable<Property<Component, Serializable>> properties) {
        // A null iterable yields an empty list; otherwise names keep iteration order in an
        // unmodifiable list.
        if (properties == null) {
            return Collections.emptyList();
        }

        final List<String> list = new LinkedList<String>();
        for (Property<Component, Serializable> property : properties) {
            list.add(property.getName());
        }

        return Collections.unmodifiableList(list);
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // The design context is never taken from the stream; the owner of the clone must set it.
        context = null;
    }

    private void validateCanHaveChildren() {
        if (!canHaveChildComponents()) {
            throw new IllegalArgumentException(
                    "This component source does not support child sources");
        }
    }

}
