/*
 * Model source for color pickers. Its only change is to narrow the component type it returns.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.AbstractColorPicker;

@SourceClass(AbstractColorPicker.class)
public class AbstractColorPickerSource extends VaadinComponentSource {

    public AbstractColorPickerSource(
            VaadinDesignComponentSourceFactory factory,
            AbstractColorPicker component) {
        super(factory, component);
    }

    @Override
    protected AbstractColorPicker getVaadinComponent() {
        return (AbstractColorPicker) super.getVaadinComponent();
    }
}
