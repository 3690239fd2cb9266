/*
 * Adapts a Vaadin single-component container to the designer model, keeping the model's child list
 * in step with the container's single content component. Adding a child first sets it as the
 * container's content inside access, removing the default undefined size, and then records the
 * child in the model. Removing a child clears the content, reapplies the default size and then
 * drops the child from the model. At most one child is accepted, and every property read and write
 * also passes through a default size handler.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.HasDesignExpandStrategy;
import com.vaadin.designer.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.SingleComponentContainer;

import java.io.Serializable;

@SourceClass(SingleComponentContainer.class)
public class SingleComponentContainerSource extends VaadinComponentSource
        implements HasDefaultSize, HasDesignExpandStrategy {

    /**
     * Created in the constructor with this source. It holds the default undefined size used while
     * the container is empty and takes part in every property read and write.
     */
    private final DefaultComponentSizeHandler defaultSizeHandler;

    public SingleComponentContainerSource(
            VaadinDesignComponentSourceFactory sourceFactory,
            SingleComponentContainer singleComponentContainer) {
        super(sourceFactory, singleComponentContainer);
        defaultSizeHandler = new DefaultComponentSizeHandler(this);
    }

    @Override
    protected SingleComponentContainer getVaadinComponent() {
        return (SingleComponentContainer) super.getVaadinComponent();
    }

    @Override
    public void addChild(DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a VaadinComponentSource");
        }
        // Fails once a child exists. The message names the existing child at index 0, which must
        // be present because the count is nonzero.
        if (!canAddChildComponent()) {
            throw new IllegalArgumentException("Cannot add "
                    + child.getClassName()
                    + " as content. Container already contains "
                    + super.getChild(0).getClassName());
        }

        VaadinComponentSource childSource = (VaadinComponentSource) child;
        access(new Runnable() {
            @Override
            public void run() {
                // The default undefined size is removed before the content is set, so that size
                // does not stay in place once the container has content.
                defaultSizeHandler.removeDefaultUndefinedSize();
                getVaadinComponent().setContent(
                        childSource.getVaadinComponent());
            }
        });
        // The model list is updated only after the Vaadin content has been set and after both
        // checks above have passed.
        super.addChild(child);
    }

    @Override
    public void addChild(DefaultDesignComponentSource child, int index) {
        // The index is ignored because there is only one content slot. The same checks and
        // exceptions apply as for the plain add.
        addChild(child);
    }

    @Override
    public boolean removeChild(DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        // Uses identity comparison, so only the component currently set as content can be removed.
        // Any other child raises IllegalArgumentException rather than returning false.
        if (getVaadinComponent().getContent() == childSource
                .getVaadinComponent()) {
            access(new Runnable() {
                @Override
                public void run() {
                    getVaadinComponent().setContent(null);

                    // Once the content is cleared, the empty container gets its default undefined
                    // size back, which mirrors the removal in addChild.
                    defaultSizeHandler.applyDefaultUndefinedSize();
                }
            });
            return super.removeChild(child);
        }
        throw new IllegalArgumentException(
                "The component removed is not the content of this container.");
    }

    @Override
    public boolean canHaveChildComponents() {
        return true;
    }

    @Override
    public boolean canAddChildComponent() {
        // True only while the model holds no children, which matches a maximum of 1.
        if (super.getChildrenCount() == 0) {
            return true;
        }
        return false;
    }

    public int getMaximumChildComponents() {
        return 1;
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        return new DefaultDesignExpandStrategy();
    }

    @Override
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        defaultSizeHandler.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        // Values held by the default size handler take precedence.
        Serializable propertyValue = defaultSizeHandler
                .getPropertyValue(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public void removeDefaultSize() {
        // Delegates to the handler's beforeWrite. setDefaultSize is its counterpart and calls
        // afterWrite, so the two form a before/after pair.
        defaultSizeHandler.beforeWrite();
    }

    @Override
    public void setDefaultSize() {
        defaultSizeHandler.afterWrite();
    }

}
