/*
 * Uses the label's text as its title when isTitleValid accepts it, and otherwise falls back to the
 * inherited title.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.Label;

@SourceClass(Label.class)
public class LabelSource extends VaadinComponentSource {

    public LabelSource(VaadinDesignComponentSourceFactory factory, Label label) {
        super(factory, label);
    }

    @Override
    protected Label getVaadinComponent() {
        return (Label) super.getVaadinComponent();
    }

    @Override
    protected String getTitle() {
        String title = getVaadinComponent().getValue();
        if (isTitleValid(title)) {
            return title;
        }
        return super.getTitle();
    }
}
