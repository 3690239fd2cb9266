/*
 * Stands in for an empty container in the editor so that it offers an area for drops. Once the
 * wrapped container gets a child, the placeholder swaps itself back out of the tree.
 * replaceContainerWithPlaceholder puts a placeholder where an empty container sits in its parent
 * and updates the component model mapper. Drops and addComponent calls are forwarded to the
 * wrapped container, and swap() reverses the replacement. To the framework the placeholder reports
 * no children, although its constructor attaches a drop wrapper internally.
 */
package com.vaadin.designer.server.components;

import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.AbstractEditorUI;
import com.vaadin.designer.server.Paper;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.TargetDetailsImpl;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

@SuppressWarnings("serial")
public class EmptyContainerPlaceHolder extends AbstractComponentContainer
        implements DropTarget, Sizeable {

    /**
     * Creates a place holder wrapping the given container. The place holder
     * acts as a place for a drop from palette. Both the place holder and the
     * container get an undefined size.
     * 
     * @param container
     * @return place holder wrapping passed container
     */
    public static EmptyContainerPlaceHolder createPlaceholder(
            HasComponents container) {
        // Unlike replaceContainerWithPlaceholder, this sets both the placeholder and the container
        // to undefined size instead of copying the container's size.
        EmptyContainerPlaceHolder emptyContainerPlaceHolder = new EmptyContainerPlaceHolder(
                container);
        emptyContainerPlaceHolder.setSizeUndefined();
        container.setSizeUndefined();
        return emptyContainerPlaceHolder;
    }

    /**
     * Replaces a {@link HasComponents} which contains no elements with a place
     * holder wrapping it. Does nothing if the container has elements or no
     * parent.
     * 
     * @param container
     * @throws Error
     *             if the parent of the container is of unsupported type
     */
    public static void replaceContainerWithPlaceholder(
            HasComponents container) throws Error {
        // A container that already has children, or one with no parent, is left as it is, so the
        // method is a no-op in those cases.
        if (container.iterator().hasNext()) {
            return;
        }
        HasComponents parent = container.getParent();
        if (parent == null) {
            return;
        }
        // The size is copied so the placeholder takes the container's place in the layout; for
        // example, a 100% wide layout yields a 100% wide placeholder.
        EmptyContainerPlaceHolder ph = wrap(container);
        ph.setWidth(container.getWidth(), container.getWidthUnits());
        ph.setHeight(container.getHeight(), container.getHeightUnits());

        // Each parent kind replaces a child in its own way. Any other parent throws an Error
        // before the tree is changed.
        if (parent instanceof Paper) {
            ((Paper) parent).setRoot(ph);
        } else if (parent instanceof AbstractEditorUI) {
            ((AbstractEditorUI) parent).setRoot(ph);
        } else if (parent instanceof ComponentContainer) {
            ((ComponentContainer) parent).replaceComponent(container, ph);
        } else if (parent instanceof SingleComponentContainer) {
            ((SingleComponentContainer) parent).setContent(ph);
        } else {
            throw new Error("parent component is of unsupported type ("
                    + parent.getClass().getCanonicalName() + ")");
        }

        // The cast assumes the placeholder now sits under an AbstractEditorUI, and getUI() only
        // resolves after the replacement above. A null model from the mapper leaves the selection
        // unchanged.
        AbstractEditorUI ui = (AbstractEditorUI) ph.getUI();
        EditorController controller = ui.getController();
        ComponentModel layoutModel = ui.getComponentModelMapper()
                .replaceComponentWithPlaceholder(container, ph);
        if (layoutModel != null) {
            controller.setSelectedComponent(layoutModel);
        }
    }

    /**
     * Builds the placeholder without changing sizes or the component tree; the caller must insert
     * it.
     */
    public static EmptyContainerPlaceHolder wrap(
            HasComponents uninitializedContainer) {
        return new EmptyContainerPlaceHolder(uninitializedContainer);
    }

    /**
     * Forwarding handler, which setDropHandler can replace. A replacement no longer triggers
     * swap() after a drop.
     */
    private DropHandler dropHandler = new DropHandler() {

        @Override
        public void drop(DragAndDropEvent event) {
            // Drops reach only wrapped containers that are DropTargets; others ignore the drop. A
            // drop that added a child makes the placeholder unnecessary.
            if (wrappedComponent instanceof DropTarget) {
                DropHandler dropHandler = ((DropTarget) wrappedComponent)
                        .getDropHandler();
                dropHandler.drop(event);

                // check if added components to delegate
                if (wrappedComponent.iterator().hasNext()) {
                    swap();
                }
            }
        }

        @Override
        public AcceptCriterion getAcceptCriterion() {
            // Every drag is accepted here; any filtering is left to the wrapped handler.
            return AcceptAll.get();
        }
    };

    private final HasComponents wrappedComponent;

    private EmptyContainerPlaceHolder(HasComponents uninitializedContainer) {
        wrappedComponent = uninitializedContainer;
        DragAndDropWrapper w = new DragAndDropWrapper(new Label());
        w.setSizeUndefined();
        // super.addComponent bypasses the override below, which would forward the wrapper into the
        // wrapped container.
        super.addComponent(w);
    }

    @Override
    public void addComponent(Component c) {
        if (wrappedComponent == null) {
            return;
        }
        // TabSheet is tested before ComponentContainer because it is one as well, and it needs a
        // tab caption. Any other wrapped type is cast to SingleComponentContainer.
        if (wrappedComponent instanceof TabSheet) {
            ((TabSheet) wrappedComponent).addTab(c, "Tab", null);
        } else if (wrappedComponent instanceof ComponentContainer) {
            ((ComponentContainer) wrappedComponent).addComponent(c);
        } else {
            ((SingleComponentContainer) wrappedComponent).setContent(c);
        }
        // A detached placeholder is not swapped here; attach() performs the swap later.
        if (getParent() != null) {
            swap();
        }
    }

    @Override
    public void attach() {
        super.attach();
        // Handles a container that was filled while the placeholder was detached.
        if (wrappedComponent.getParent() == null
                && wrappedComponent.iterator().hasNext()) {
            swap();
        }
    }

    @Override
    public int getComponentCount() {
        return 0;
    }

    @Override
    public Iterator<Component> getComponentIterator() {
        Set<Component> emptySet = Collections.emptySet();
        return emptySet.iterator();
    }

    @Override
    public DropHandler getDropHandler() {
        return dropHandler;
    }

    public Component getInstance() {
        return wrappedComponent;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    public <T extends HasComponents> T getWrappedComponent() {
        return (T) wrappedComponent;
    }

    @Override
    public Iterator<Component> iterator() {
        // Always empty, matching getComponentCount, so the internal drop wrapper is never reported
        // as a child.
        return new Iterator<Component>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public Component next() {
                throw new NoSuchElementException(
                        "Empty container does not have any elements");
            }

            @Override
            public void remove() {
                // do nothing.
            }
        };
    }

    @Override
    public void replaceComponent(Component oldComponent, Component newComponent) {

    }

    public void setDropHandler(DropHandler dropHandler) {
        this.dropHandler = dropHandler;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new TargetDetailsImpl(clientVariables, this);
    }

    /**
     * With no parent, none of the branches match and an Error is thrown.
     */
    private void swap() {
        Component parent = getParent();

        // The placeholder's current size is handed back, so resizing done while the placeholder
        // was shown carries over to the container.
        wrappedComponent.setWidth(getWidth(), getWidthUnits());
        wrappedComponent.setHeight(getHeight(), getHeightUnits());
        if (parent instanceof Paper) {
            ((Paper) parent).setRoot(wrappedComponent);
        } else if (parent instanceof AbstractEditorUI) {
            ((AbstractEditorUI) parent).setRoot(wrappedComponent);
        } else if (parent instanceof ComponentContainer) {
            ((ComponentContainer) parent).replaceComponent(this,
                    wrappedComponent);
        } else if (parent instanceof SingleComponentContainer) {
            ((SingleComponentContainer) parent).setContent(wrappedComponent);
        } else {
            throw new Error(
                    "parent component is of unsupported type " + parent);
        }

        // The cast assumes the restored container now sits under an AbstractEditorUI.
        AbstractEditorUI ui = (AbstractEditorUI) wrappedComponent.getUI();
        ui.getComponentModelMapper().replacePlaceholderWithComponent(this,
                wrappedComponent);

    }
}
