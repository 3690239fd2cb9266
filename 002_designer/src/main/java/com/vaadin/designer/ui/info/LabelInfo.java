/*
 * Titles a label by its non-empty value text, falling back to the inherited id, caption and class
 * name order.
 */
package com.vaadin.designer.ui.info;

import com.vaadin.ui.Label;

@ComponentTarget(Label.class)
public class LabelInfo extends DefaultComponentInfo<Label> {

    @Override
    public String getTitle(Label component) {
        String title = component.getValue();

        if (isTitleValid(title)) {
            return title;
        }

        return super.getTitle(component);
    }
}
