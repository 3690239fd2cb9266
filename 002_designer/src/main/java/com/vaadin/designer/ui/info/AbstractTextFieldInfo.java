/*
 * Titles a text field by its value, then its input prompt, then the inherited id, caption and
 * class name order.
 */
package com.vaadin.designer.ui.info;

import com.vaadin.ui.AbstractTextField;

public class AbstractTextFieldInfo<T extends AbstractTextField>
        extends DefaultComponentInfo<T> {

    @Override
    public String getTitle(T component) {
        Object value = component.getValue();
        // A null value becomes a null title and fails isTitleValid.
        String title = value != null ? value.toString() : null;

        if (isTitleValid(title)) {
            return title;
        }

        title = component.getInputPrompt();

        if (isTitleValid(title)) {
            return title;
        }

        return super.getTitle(component);
    }
}
