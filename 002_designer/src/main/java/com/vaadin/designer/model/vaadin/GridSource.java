/*
 * Design source for Grid. It reports that it cannot hold child components, and it clears its
 * declarative content by removing the data source's properties and items and then all grid
 * columns.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.data.Container;
import com.vaadin.ui.Grid;

/**
 * Source for Grid.
 */
@SourceClass(Grid.class)
public class GridSource extends HasContentPropertySource {

    public GridSource(VaadinDesignComponentSourceFactory factory,
            Grid component) {
        super(factory, component);
    }

    @Override
    public boolean canHaveChildComponents() {
        return false;
    }

    @Override
    protected Grid getVaadinComponent() {
        return (Grid) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        Grid grid = getVaadinComponent();
        Container.Indexed container = grid.getContainerDataSource();
        // Property ids are copied to an array first, so removing them does not change the
        // collection being iterated.
        for (Object propertyId : container.getContainerPropertyIds()
                .toArray()) {
            container.removeContainerProperty(propertyId);
        }
        grid.getContainerDataSource().removeAllItems();
        grid.removeAllColumns();
    }
}
