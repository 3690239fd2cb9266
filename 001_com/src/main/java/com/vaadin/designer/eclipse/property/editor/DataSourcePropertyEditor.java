/*
 * Property editor for the data source property, built with super(false) so its text field is not
 * editable. Clicking the button opens a DataSourcePropertyDialog, and the cell shows the
 * multi-line value on a single line.
 */
package com.vaadin.designer.eclipse.property.editor;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * {@link CustomTextPropertyEditor} implementation to edit data source of an UI
 * component with a text editor embedded in a dialog.
 */
public class DataSourcePropertyEditor extends CustomTextPropertyEditor {

    public static final PropertyEditor INSTANCE = new DataSourcePropertyEditor();

    public DataSourcePropertyEditor() {
        super(false);
    }

    @Override
    protected ResizableDialog createDialog( PropertyTable propertyTable,
            Property property ) {
        return new DataSourcePropertyDialog(propertyTable.getShell(), property);
    }

    @Override
    protected String getText( Property property ) throws Exception {
        String superText = super.getText(property);
        // Each newline becomes a comma and space, so a value of "a\nb" displays as "a, b"; a null
        // value stays null.
        return superText == null ? null : superText.replace("\n", ", ");
    }

}
