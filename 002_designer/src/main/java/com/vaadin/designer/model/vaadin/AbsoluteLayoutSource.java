/*
 * Model source for an AbsoluteLayout. It narrows the component type and drops insertion positions.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.impl.DefaultDesignComponentSource;
import com.vaadin.ui.AbsoluteLayout;

@SourceClass(AbsoluteLayout.class)
public class AbsoluteLayoutSource extends ComponentContainerSource {

    public AbsoluteLayoutSource(VaadinDesignComponentSourceFactory factory,
            AbsoluteLayout container) {
        super(factory, container);
    }

    @Override
    protected AbsoluteLayout getVaadinComponent() {
        return (AbsoluteLayout) super.getVaadinComponent();
    }

    /**
     * The index is ignored, and the child is always appended through the one-argument addChild.
     */
    @Override
    public void addChild(DefaultDesignComponentSource child, int index) {
        super.addChild(child);
    }
}
