/*
 * Adapts a Vaadin Table to the designer model as a leaf that cannot hold child components, and
 * resets its data whenever declarative content is cleared.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.data.util.IndexedContainer;
import com.vaadin.ui.Table;

@SourceClass(Table.class)
public class TableSource extends AbstractSelectSource {

    public TableSource(VaadinDesignComponentSourceFactory sourceFactory,
            Table component) {
        super(sourceFactory, component);
    }

    @Override
    public boolean canHaveChildComponents() {
        return false;
    }

    @Override
    protected Table getVaadinComponent() {
        return (Table) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        super.clearCurrentDeclarativeContent();
        // A fresh, empty IndexedContainer replaces the data source, so items and properties from
        // the previous content do not carry over.
        getVaadinComponent().setContainerDataSource(new IndexedContainer());
    }

}
