/*
 * Model source for any Vaadin ComponentContainer. It keeps the real container and the model child
 * list in step, and it shows a placeholder size while the container is empty. Each add or remove
 * changes the Vaadin component inside access before it calls the super method. The size handler is
 * told about every change to children and to width or height, and its placeholder takes priority
 * when properties are read. Indexed inserts work by removing the tail children, appending the new
 * one and putting the tail back.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.HasDesignExpandStrategy;
import com.vaadin.designer.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.ComponentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SourceClass(ComponentContainer.class)
public class ComponentContainerSource extends VaadinComponentSource implements
        HasDefaultSize, HasDesignExpandStrategy {

    /**
     * This is built in a field initializer, which runs after the super constructor has stored the
     * component. The handler reads that component right away.
     */
    protected final DefaultComponentSizeHandler defaultSizeHandler = new DefaultComponentSizeHandler(
            this);

    public ComponentContainerSource(
            VaadinDesignComponentSourceFactory factory,
            ComponentContainer container) {
        super(factory, container);
    }

    @Override
	protected ComponentContainer getVaadinComponent() {
		return (ComponentContainer) super.getVaadinComponent();
	}

	/**
	 * The access block comes before super.addChild. The handler's child-count guard counts model
	 * children, which super.addChild then changes.
	 */
	@Override
    public void addChild(final DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException("Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;

        access(new Runnable() {
			@Override
			public void run() {
				defaultSizeHandler.removeDefaultUndefinedSize();
				getVaadinComponent().addComponent(childSource.getVaadinComponent());
			}
		});
		super.addChild(child);
	}

	/**
	 * Containers here only append, so order comes from a stash. For example, with children A, B, C
	 * and X inserted at 1, B and C are stashed and removed, giving A. X is appended, giving A, X.
	 * B and C are added back, giving A, X, B, C.
	 */
	@Override
	public void addChild(DefaultDesignComponentSource child, final int index) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException("Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;

        access(new Runnable() {
            @Override
            public void run() {
                final Stash stash = new Stash(getComponentsFromIndex(index));

				defaultSizeHandler.removeDefaultUndefinedSize();

                getVaadinComponent().addComponent(
                        childSource.getVaadinComponent());
				// Re-adding the stashed children in their saved order puts them after the new
				// child. Each child's parent-related property values are then set again.
				stash.apply();
            }
        });
        super.addChild(child, index);
	}

	@Override
	public boolean removeChild(DefaultDesignComponentSource child) {
		if (!(child instanceof VaadinComponentSource)) {
			throw new IllegalArgumentException(
					"Child must be a ComponentSource");
		}
		final VaadinComponentSource childSource = (VaadinComponentSource) child;
		access(new Runnable() {
			@Override
			public void run() {
				getVaadinComponent().removeComponent(
						childSource.getVaadinComponent());

				// An empty container gets its placeholder size back, so it stays visible on the
				// canvas.
				if (getVaadinComponent().getComponentCount() == 0) {
					defaultSizeHandler.applyDefaultUndefinedSize();
				}
			}
		});

		return super.removeChild(child);
	}

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        // Returns a new strategy object on every call.
        return new DefaultDesignExpandStrategy();
    }

	@Override
	public void setPropertyValue(String propertyName, Serializable propertyValue) {
		// The handler runs after the super call, so for width or height its placeholder is the
		// last size written to the component.
		super.setPropertyValue(propertyName, propertyValue);
		defaultSizeHandler.setPropertyValue(propertyName, propertyValue);
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
		// The handler answers first, so while a placeholder is shown the size reads as "-1px"
		// instead of the placeholder value.
		Serializable propertyValue = defaultSizeHandler
				.getPropertyValue(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }

        return super.getPropertyValue(propertyName);
    }

    /**
     * This only clears the placeholders and leaves the flags set, so that setDefaultSize can
     * restore them. Calls should come in pairs.
     */
    @Override
    public void removeDefaultSize() {
		defaultSizeHandler.beforeWrite();
    }

    @Override
    public void setDefaultSize() {
		defaultSizeHandler.afterWrite();
    }

    /**
     * The index must be between 0 and the child count, or subList throws. An index equal to the
     * count gives an empty list, which is a plain append.
     */
    private List<DesignComponentSource> getComponentsFromIndex(int index) {
        List<DesignComponentSource> children = getChildren();
        List<DesignComponentSource> sublist = children.subList(index,
                children.size());
        // The list is copied because subList is a live view, and the copy lets the stash iterate
        // without depending on the backing list.
        return new ArrayList<DesignComponentSource>(sublist);
    }

    /**
     * An inner class because it calls the enclosing container's getVaadinComponent. Every child is
     * cast to VaadinComponentSource, so any other type throws ClassCastException.
     */
    private class Stash {
        private final List<StashEntry> entries = new ArrayList<StashEntry>();

        /**
         * Stores the component and removes them from the wrapped component.
         *
         * @param components
         */
        Stash(Collection<DesignComponentSource> components) {
            for (DesignComponentSource component : components) {
                entries.add(new StashEntry(component));
                VaadinComponentSource childSource = (VaadinComponentSource) component;
                getVaadinComponent().removeComponent(
                        childSource.getVaadinComponent());
            }
        }

        /**
         * Readds stored components to the wrapped component and sets their
         * parent related properties.
         *
         */
        void apply() {
            for (StashEntry entry : entries) {
                VaadinComponentSource childSource = (VaadinComponentSource) entry
                        .getComponent();
                getVaadinComponent().addComponent(
                        childSource.getVaadinComponent());

                entry.apply();
            }
        }

    }

	/**
	 * The values of a child's parent properties are captured before it is removed, so they can be
	 * set again after it is re-added.
	 */
	private static class StashEntry {
		final DesignComponentSource component;

		final List<Property> parentProperties = new ArrayList<Property>();

		/**
		 * Gets the properties from the component as a list of property
		 * name-value pairs. Stores the component.
		 *
		 * @param component
		 */
		StashEntry(DesignComponentSource component) {
			this.component = component;
			List<String> parentPropertiesList = component
					.getParentProperties();
			for (String property : parentPropertiesList) {
				parentProperties.add(new Property(property, component
						.getPropertyValue(property)));
			}
		}

		DesignComponentSource getComponent() {
			return component;
		}

		void apply() {
			for (Property property : parentProperties) {
				component.setPropertyValue(property.getName(),
						property.getValue());
			}

		}

	}

    /**
     * An immutable name and value pair; the value may be null.
     */
    private static class Property {
        final String name;
        final Serializable value;

        Property(String name, Serializable value) {
            this.name = name;
            this.value = value;
        }

        String getName() {
            return name;
        }

        Serializable getValue() {
            return value;
        }
    }
}
