package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModelOperation;

/**
 * A {@link DesignModelOperation} operation for adding a component to the given
 * parent component.
 */
public class Add extends DesignModelOperation implements ComponentIdProvider {

    /**
     * Current component. Set by {@link #execute(DesignModel.DesignModelAccess)} and used in
     * undo and redo.
     */
    protected DesignComponent component;

    /**
     * Root that was replaced by {@link #execute(DesignModel.DesignModelAccess)}, or null.
     */
    private DesignComponent replacedRoot;

    /**
     * A null parentId means the root position: the component either becomes the first root or
     * replaces the existing root.
     */
    private final DesignComponentId parentId;
    private final int index;
    private final String className;
    private final String snippet;

    /**
     * Construct add operation for adding new component of given class to the
     * given parent at the given index.
     *
     * @param className
     *            Class name of component
     * @param snippet html snippet representing component
     * @param parentId
     *            Parent component identifier, or null for root
     * @param index
     *            Index to position component at, or -1 to add at end
     */
    public Add(String className,  String snippet, DesignComponentId parentId,
            int index) {
        this.className = className;
        this.snippet = snippet;
        this.parentId = parentId;
        this.index = index;
    }

    /**
     * Add component at the root position.
     *
     * @param model
     *            Model to add into
     * @param className
     *            Type of component to add
     * @param snippet
     *            html snippet representing component
     * @return Component identifier of created component
     * @throws DesignInvalidChangeException
     *             If an error occurs doing necessary model update
     */
    public static DesignComponentId invoke(DesignModel model, String className, String snippet)
            throws DesignInvalidChangeException {
        return invoke(model, className, snippet, null);
    }

    /**
     * Add component of given type to target.
     *
     * @param model
     *            Model to add into
     * @param className
     *            Type of component to add
     * @param snippet
     *            html snippet representing component
     * @param targetId
     *            Target for the add operation, or null for root component
     * @return Component identifier of created component
     * @throws DesignInvalidChangeException
     *             If an error occurs doing necessary model update
     */
    public static DesignComponentId invoke(DesignModel model, String className, String snippet,
            DesignComponentId targetId) throws DesignInvalidChangeException {
        return invoke(model, className, snippet, targetId, -1);
    }

    /**
     * Add component of given type to target at index.
     *
     * @param model
     *            Model to add into
     * @param className
     *            Type of component to add
     * @param snippet
     *            html snippet representing component
     * @param targetId
     *            Target for the add operation, or null for root component
     * @param index
     *            Index to add at, or -1 to add at end
     * @return Component identifier of created component
     * @throws DesignInvalidChangeException
     *             If an error occurs doing necessary model update
     */
    public static DesignComponentId invoke(DesignModel model, String className, String snippet,
            DesignComponentId targetId, int index)
            throws DesignInvalidChangeException {
        // The component id is available only after execute has run, so it is read from the
        // operation returned by invoke.
        return Access.invoke(model, new Add(className, snippet, targetId, index))
                .getComponentId();
    }

    /**
     * Add component of given type to target at index, using the operation model
     * for adding.
     *
     * @param model
     *            Model to add into
     * @param className
     *            Type of component to add
     * @param snippet
     *            html snippet representing component
     * @param targetId
     *            Target for the add operation, or null for root component
     * @param index
     *            Index to add at, or -1 to add at end
     * @param postOperation
     *            Additional operation to execute where the component is the
     *            just-added component.
     * @return Component identifier of created component
     * @throws DesignInvalidChangeException
     *             If an error occurs doing necessary model update
     */
    public static DesignComponentId invoke(DesignModel model, String className, String snippet,
            DesignComponentId targetId, int index,
            ComponentOperation postOperation)
            throws DesignInvalidChangeException {
        Add addOperation = new Add(className, snippet, targetId, index);
        // The post operation resolves its target through this Add, so it must run after the Add
        // inside the composite, which the composite's ordering guarantees.
        postOperation.setComponentIdProvider(addOperation);
        Access.invoke(model, new CompositeOperation(addOperation, postOperation));
        return addOperation.getComponentId();
    }

    /**
     * Add component of given type to target at index, using the given initial
     * properties.
     *
     * @param model
     *            Model to add into
     * @param className
     *            Type of component to add
     * @param snippet
     *            html snippet representing component
     * @param targetId
     *            Target for the add operation, or null for root component
     * @param index
     *            Index to add at, or -1 to add at end
     * @param initialProperties
     *            Properties to set for added component.
     * @return Component identifier of created component
     * @throws DesignInvalidChangeException
     *             If an error occurs doing necessary model update
     */
    public static DesignComponentId invoke(DesignModel model, String className,
            String snippet, DesignComponentId targetId, int index,
            Object[] initialProperties) throws DesignInvalidChangeException {
        return invoke(model, className, snippet, targetId, index,
                new PropertiesOperation(initialProperties));
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        // There are three cases: no root yet, so create the root; root position with an existing
        // root, so replace that root; or add under the given parent.
        if (parentId == null && access.getRoot() == null) {
            // create root
            this.component = Access.setRoot(access, this.className, snippet);
        } else if (parentId == null) {
            component = access.createComponent(className, snippet);
            replacedRoot = access.getRoot();
            Access.replace(access, component, replacedRoot);
        } else {
            DesignComponent parentComponent = access.getComponent(parentId);
            this.component = Access.add(access, this.className, snippet, parentComponent,
                    this.index);
        }
    }

    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        // Undo removes the component, or puts back the root it replaced in execute.
        if (replacedRoot != null) {
            Access.replace(access, replacedRoot, component);
        } else {
            Access.remove(access, component);
        }
    }

    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        // Redo reuses the component created by execute instead of making a new one, so ids kept by
        // other operations stay valid.
        if (parentId == null && access.getRoot() == null) {
            Access.setRoot(access, component);
        } else if (parentId == null) {
            Access.replace(access, component, access.getRoot());
        } else {
            Access.add(access, access.getComponent(parentId), index,
                    component);
        }
    }

    @Override
    public DesignComponentId getComponentId() {
        // This fails with a null component before execute has run.
        return component.getId();
    }

}
