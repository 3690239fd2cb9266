/*
 * Items are emptied before declarative content is applied again.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.AbstractSelect;

/**
 * Design component source implementation for
 * {@link com.vaadin.ui.AbstractSelect} components.
 * 
 */
@SourceClass(AbstractSelect.class)
public class AbstractSelectSource extends HasContentPropertySource {

    public AbstractSelectSource(VaadinDesignComponentSourceFactory factory,
            AbstractSelect component) {
        super(factory, component);
    }

    @Override
    protected AbstractSelect getVaadinComponent() {
        return (AbstractSelect) super.getVaadinComponent();
    }

    /**
     * All items are removed from the select, and nothing else is touched.
     */
    @Override
    protected void clearCurrentDeclarativeContent() {
        getVaadinComponent().removeAllItems();
    }
}
