package com.vaadin.designer.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.AbstractTextPropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;

/**
 * Edits a value as text in place, with a presentation (such as a button) given by the caller.
 */
public class CustomPresentationTextPropertyEditor extends AbstractTextPropertyEditor {

    private final PropertyEditorPresentation presentation;

    public CustomPresentationTextPropertyEditor(PropertyEditorPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        // The same presentation for every property this editor edits.
        return presentation;
    }

    /**
     * A null value shows no text.
     */
    @Override
    protected String getText(Property property) throws Exception {
        Object value = property.getValue();
        return value == null ? null : value.toString();
    }

    @Override
    protected String getEditorText(Property property) throws Exception {
        // Editing starts from the shown text, so a null value starts as empty text.
        return getText(property);
    }

    /**
     * The typed text is stored as it is.
     */
    @Override
    protected boolean setEditorText(Property property, String text) throws Exception {
        // The value becomes a String even where it had another type before.
        property.setValue(text);
        return true;
    }
}
