/*
 * Titles a field by the first non-empty of its id, its caption and its value's text. If none of
 * these is non-empty, the simple class name is used.
 */
package com.vaadin.designer.ui.info;

import com.vaadin.ui.AbstractField;

public class AbstractFieldInfo<T extends AbstractField<?>>
        extends DefaultComponentInfo<T> {

    @Override
    public String getTitle(T component) {
        String title = component.getId();

        if (isTitleValid(title)) {
            return title;
        }

        title = component.getCaption();

        if (isTitleValid(title)) {
            return title;
        }

        Object value = component.getValue();
        // A null value becomes a null title, which isTitleValid rejects.
        title = value != null ? value.toString() : null;

        if (isTitleValid(title)) {
            return title;
        }

        return component.getClass().getSimpleName();
    }
}
